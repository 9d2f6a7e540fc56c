package com.vallarix.assa.activity;

import com.vallarix.assa.base.BaseAty;

public class RechargeAty extends BaseAty {
}
