package com.vallarix.assa.activity;

import com.vallarix.assa.base.BaseAty;

public class PayMethodAty extends BaseAty {
}
