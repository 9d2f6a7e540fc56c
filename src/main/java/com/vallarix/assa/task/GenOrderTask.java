/*
 * Submits an order through OperateTask and, on success, passes the server's orderNo, the amount
 * formatted by Convert.LongToPrice and the description to the activity held in intent, then
 * finishes the current activity. Unlike OperateTask.onSuccess, it does nothing when intent is null
 * and never toasts, because successMsg is passed as null.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.json.JSONObject;

public class GenOrderTask extends OperateTask{
	private String orderDesc;
	private Long amount;
	public  GenOrderTask(Activity ctx,String methodName,Intent intent,View loadingLayout,
			View triggerBtn,String orderDesc,Long amount){
		super(ctx, methodName, loadingLayout, triggerBtn, intent,null);
		this.orderDesc=orderDesc;
		this.amount=amount;
	}
	
	/**
	 * Replaces OperateTask.onSuccess entirely, so OperateTask's isFinish flag has no effect here.
	 */
	protected void onSuccess(JSONObject result){
		if (intent != null) {
			if(intent.getClass()!=null){
				Bundle bundle=new Bundle();
				bundle.putString("ID", result.getString("orderNo"));
				bundle.putString("amount", String.valueOf(Convert.LongToPrice(amount)));
				bundle.putString("orderDesc", orderDesc);
				intent.putExtras(bundle);
				ctx.startActivity(intent);
			}
			((Activity)ctx).finish();
		}
	}
}
