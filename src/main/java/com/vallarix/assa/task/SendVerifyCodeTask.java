/*
 * Requests a verification code and copies the value returned under sessionIDname into the caller's
 * bundle. When a target class is given, it then opens that activity for a result with request code
 * 1000.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.vallarix.assa.utils.json.JSONObject;

public class SendVerifyCodeTask extends BaseTask {
	private Class<?> cls;
	private Bundle bundle;
	private String sessionIDname;

	/**
	 * The bundle must be non-null, because onSuccess writes into it even when cls is null.
	 */
	public SendVerifyCodeTask(Activity ctx, String methodName, View triggerBtn, Class<?> cls, Bundle bundle, String sessionIDname) {
		super(ctx, methodName, "发送验证码", true, triggerBtn);
		this.cls = cls;
		this.bundle = bundle;
		this.sessionIDname = sessionIDname;

	}

	@Override
	protected void onSuccess(JSONObject result) {
		bundle.putString(this.sessionIDname, result.getString(this.sessionIDname));
		if (this.cls != null) {
			startAtyForResult(this.cls, bundle, 1000);
		}
	}
}
