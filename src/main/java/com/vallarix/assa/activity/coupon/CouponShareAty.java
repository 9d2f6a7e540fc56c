/*
 * Result page after a coupon share: it shows the points just gained and the user's current points,
 * both read as strings from the extras.
 */
package com.vallarix.assa.activity.coupon;

import android.os.Bundle;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;

/**
 * 分享礼券获得积分：本次获得的积分和现有积分
 */
public class CouponShareAty extends BaseAty {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.coupon_share);
		super.onCreate(savedInstanceState);
		setPageTitle("分享成功");
		((TextView) findViewById(R.id.coupon_share_gainpoints)).setText(bundle.getString("gainPoints"));
		((TextView) findViewById(R.id.coupon_share_mypoints)).setText(bundle.getString("myPoints"));
	}
}
