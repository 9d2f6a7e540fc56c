/*
 * Follows the same flow as GenOrderTask but is driven by a RechargeModel. The model supplies the
 * loading and trigger views, the pay-way activity class, the amount string and the description,
 * and the reply supplies orderNo. The current activity is always finished after the pay-way screen
 * starts.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vallarix.assa.model.RechargeModel;
import com.vallarix.assa.utils.json.JSONObject;

public class GenRechargeOrderTask extends OperateTask{
	private RechargeModel model;
	public  GenRechargeOrderTask(Activity ctx,String methodName, RechargeModel model){
		// model is read here before the field is assigned, so a null model fails in the
		// constructor.
		super(ctx, methodName, model.loadingLayout, model.triggerBtn, null,null);
		this.model=model;
	}
	
	protected void onSuccess(JSONObject result){
				Intent it = new Intent();
				it.setClass(ctx, model.paywayCls);
				Bundle bundle=new Bundle();
				bundle.putString("ID", result.getString("orderNo"));
				bundle.putString("amount", model.amount);
				bundle.putString("orderDesc", model.OrderDes);
				it.putExtras(bundle);
				ctx.startActivity(it);
			    ((Activity)ctx).finish();
	}
}
