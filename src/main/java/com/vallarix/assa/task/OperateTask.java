/*
 * Base class for write operations. After a successful call it toasts successMsg when given, then
 * either launches intent and finishes the activity, or, with no intent, finishes only if a caller
 * set isFinish. If launching intent throws, the intent is set as the RESULT_OK result instead, and
 * the activity is still finished.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.vallarix.assa.utils.json.JSONObject;

public class OperateTask extends BaseTask {
	protected Intent intent;
	/**
	 * Public and false by default; it matters only when intent is null.
	 */
	public boolean isFinish;
	private Activity aty;
	private String successMsg;
	public OperateTask(Activity ctx, String methodName,View loadingLayout,
			View triggerBtn, Intent intent,String successMsg) {
		super(ctx, methodName, loadingLayout, triggerBtn);
		this.intent = intent;
		this.successMsg = successMsg;
		try {
			aty= ctx;
		} catch (Exception e) {
		}
		isFinish=false;
	}
	
	protected void onSuccess(JSONObject result) {
		if (successMsg != null)
			toast(successMsg);
		if (intent != null) {
			try {
				ctx.startActivity(intent);
			} catch (Exception e) {
				if(aty!=null){
					aty.setResult(Activity.RESULT_OK, intent);
				}
			}
			if(aty!=null){
				aty.finish();
			}

		}
		else{
			if(isFinish && aty!=null){
				aty.finish();
			}
		}
	}
}
