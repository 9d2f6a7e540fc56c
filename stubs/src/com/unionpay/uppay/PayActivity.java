// Stand-in for the UnionPay payment screen: there is no payment service here, so every payment
// answers unpaid: RESULT_OK with extra "pay_result" = "cancel". Only a test's own call to
// setNextResult may give another answer ("success", "fail"), for the next payment only.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayActivity extends Activity {
	private static String nextResult;

	/**
	 * 仅供测试：设置下一次支付的结果，用一次即失效。
	 */
	public static void setNextResult(String result) {
		nextResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = nextResult != null ? nextResult : "cancel";
		nextResult = null;
		Log.i("PayActivity", "tn=" + getIntent().getStringExtra("tn") + " pay_result=" + result);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
