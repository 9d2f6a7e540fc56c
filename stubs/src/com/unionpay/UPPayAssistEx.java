// Stand-in for the UnionPay payment SDK: there is no payment service here. Starting a payment opens
// PayActivity for result (request code 10) from the calling activity; it answers unpaid (see
// PayActivity).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	private static final int REQUEST_PAY = 10;

	/**
	 * 打开支付页面，结果在调用者的onActivityResult中返回，extra "pay_result"为支付结果。
	 * 
	 * @param tn 交易流水号
	 * @param mode "00"正式环境
	 */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_PAY);
	}
}
