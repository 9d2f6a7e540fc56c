package com.vallarix.assa.task.baosteel;

import android.app.Activity;
import android.view.View;

import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.task.GenCCBPaymentLinkTask;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.json.JSONObject;

/***
 * 
 * 生成宝钢订单，即生成流水号
 *
 */
public class CreateBaosteelOrder extends BaseTask {

	/**
	 * Shows the loading layout at once; a null layout is skipped. The trigger is clickable again once
	 * the order answers.
	 */
	public CreateBaosteelOrder(Activity ctx, View loadingLayout, View triggerView) {
		super(ctx, "createBaosteelOrder", loadingLayout, triggerView);
		if(loadingLayout != null){
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * { orderNo: '123441', amount:200}
	 */
	@Override
	protected void onSuccess(JSONObject result) {
		String orderNo = (String)result.get("orderNo");
		// The server amount is in cents; 200 becomes "2.00" before it is handed to the payment
		// link task.
		String amount = Convert.ObjectToPrice(result.get("amount"));
		GenCCBPaymentLinkTask task = new GenCCBPaymentLinkTask((Activity) ctx, orderNo, amount, "baosteel_recharge",null);
		task.execute();
	}

}
