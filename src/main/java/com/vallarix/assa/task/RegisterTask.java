/*
 * Completes registration: saves the login info from the result, syncs push-notification settings,
 * and closes the stored register screen if one exists. It then opens the given activity and
 * finishes the current one.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.view.View;

import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.utils.ComUtil;
import com.vallarix.assa.utils.json.JSONObject;

public class RegisterTask extends BaseTask {

	private Class<?> cls;

	public RegisterTask(Activity ctx, String methodName, View triggerBtn, Class<?> cls) {

		super(ctx, methodName, "设置登陆密码", false, triggerBtn);
		this.cls = cls;
	}

	@Override
	protected void onSuccess(JSONObject result) {
		// 记录登入信息
		UserInfo.saveLoginInfo(ctx, result);

		// 同步推送设置
		ComUtil.getInstance().syncPushNotificationInfo(ctx);
		
		// 注册页退出
		if (UserInfo.registerAty != null) {
			// The register screen is held in a static field of UserInfo, so it can be a different
			// activity from ctx and needs its own finish.
			UserInfo.registerAty.finish();
		}

		// 跳转
		startAty(this.cls, null);
		((Activity) ctx).finish();
	}
}
