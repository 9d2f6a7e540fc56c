package com.vallarix.assa.activity.sci;

import com.vallarix.assa.base.BaseAty;

public class SciQueryAty extends BaseAty {
}
