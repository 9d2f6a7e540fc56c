package com.vallarix.assa.activity.coupon;

import com.vallarix.assa.base.BaseAty;

public class CouponDetailAty extends BaseAty {
}
