package com.vallarix.assa.activity.aspay;

import com.vallarix.assa.base.BaseAty;

public class AspayModifyAty extends BaseAty {
}
