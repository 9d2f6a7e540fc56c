package com.vallarix.assa.activity.coupon;

import com.vallarix.assa.base.BaseAty;

public class CouponShareAty extends BaseAty {
}
