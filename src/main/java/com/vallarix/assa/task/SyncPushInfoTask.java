/*
 * Calls the given server method; on failure it clears the stored push user ID and channel ID by
 * writing null for each.
 */
package com.vallarix.assa.task;

import android.content.Context;
import android.view.View;

import com.vallarix.assa.utils.SharePreferenceUtil;

public class SyncPushInfoTask extends BaseTask {

	public SyncPushInfoTask(Context ctx, String methodName, View loadingLayout) {
		super(ctx, methodName, loadingLayout);
	}

	@Override
	protected void onFail() {
		//同步失败清空数据
		SharePreferenceUtil.putString(ctx, "push_user_id", null, true);
		SharePreferenceUtil.putString(ctx, "push_channel_id", null, true);
	}
}
