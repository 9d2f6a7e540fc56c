/*
 * Requests a verification code for a mobile number: the target page's settings are written into
 * the caller's bundle, and a SendVerifyCodeTask is started with that bundle, ValidVerifyCodeAty as
 * its destination and the number as userID.
 */
package com.vallarix.assa.business;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.vallarix.assa.activity.ValidVerifyCodeAty;
import com.vallarix.assa.task.SendVerifyCodeTask;

/**
 * 
 * Title: SendVerifyCode.java
 * 
 * Description: 发送验证码
 */

public class SendVerifyCode
{
	private static SendVerifyCode instance = null;

	/**
	 * 获取单例对象
	 * 
	 * @return
	 */
	public static SendVerifyCode getInstance()
	{
		if (SendVerifyCode.instance == null)
		{
			SendVerifyCode.instance = new SendVerifyCode();
		}
		return SendVerifyCode.instance;
	}

	public void send(Activity aty, Bundle bundle, String creMethod, String pageTitle, String sessionIDname, View loadingLayout, View triggerView)
	{
		// UserInfo.getMobile yields null unless the stored number has exactly 11 characters, and
		// that null is passed on.
		String mobile = UserInfo.getMobile(aty);

		this.send(aty, bundle, creMethod, pageTitle, sessionIDname, loadingLayout, triggerView, mobile);
	}

	public void send(Activity aty, Bundle bundle, String creMethod, String pageTitle, String sessionIDname, View loadingLayout, View triggerView, String mobile)
	{
		// The bundle is changed in place, so the caller's bundle also carries these four keys
		// afterward.
		bundle.putString("creMethod", creMethod);
		bundle.putString("pageTitle", pageTitle);
		bundle.putString("sessionIDname", sessionIDname);
		bundle.putString("mobile", mobile);

		SendVerifyCodeTask task = new SendVerifyCodeTask(aty, creMethod, triggerView, ValidVerifyCodeAty.class, bundle, sessionIDname);
		task.queryMap.put("userID", mobile);
		task.execute();
	}
}
