/*
 * Requests a UnionPay transaction number through the fixed method getUnionPayTN. It passes the
 * number to UPPayAssistEx to start the payment activity, then finishes the current activity.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.view.View;

import com.vallarix.assa.utils.json.JSONObject;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class UnionPayAsyncTask extends BaseTask {
	private View triggerBtn;

	public UnionPayAsyncTask(Activity ctx, View triggerBtn) {
		super(ctx, "getUnionPayTN", "", true, triggerBtn);
		this.triggerBtn = triggerBtn;
		// The trigger stays unclickable from construction until onDone re-enables it, which blocks
		// repeat taps while the request runs.
		this.triggerBtn.setClickable(false);
	}

	@Override
	protected void onSuccess(JSONObject result) {
		// 使用后台返回的tn
		String tn = result.get("tn").toString();
		
		UPPayAssistEx.startPayByJAR((Activity) ctx, PayActivity.class, null, null, tn, "00");
		((Activity) ctx).finish();
	}

	@Override
	protected void onDone() {
		this.triggerBtn.setClickable(true);
	}
}
