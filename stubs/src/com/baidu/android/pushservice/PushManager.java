// Stand-in for the Baidu push SDK: there is no push service here, so starting it only logs.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

	/**
	 * 启动推送服务。这里没有推送服务，只记一条日志。
	 */
	public static void startWork(Context ctx, int loginType, String apiKey) {
		Log.i("PushManager", "no push service here, startWork(loginType " + loginType + ") does nothing");
	}
}
