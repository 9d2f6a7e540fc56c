package com.vallarix.assa.activity.balance;

import com.vallarix.assa.base.BaseAty;

public class SbPwdAty extends BaseAty {
}
