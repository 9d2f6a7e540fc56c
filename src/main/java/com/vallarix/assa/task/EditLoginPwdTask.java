/*
 * Changes the login password and then forces a fresh login. After the shared OperateTask success
 * handling, it closes the settings and security screens held in UserInfo and logs the user out.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.utils.json.JSONObject;

public class EditLoginPwdTask extends OperateTask {

    public EditLoginPwdTask(Activity ctx, String methodName, View loadingLayout, View triggerBtn, Intent intent, String successMsg) {
        super(ctx, methodName, loadingLayout, triggerBtn, intent, successMsg);
    }

    @Override
    protected void onSuccess(JSONObject result) {
        super.onSuccess(result);
        // All steps share one try and errors are ignored, so if one throws, the later steps in
        // this block are skipped without notice.
        try {
            if (UserInfo.settingAty != null)
                UserInfo.settingAty.finish();
            UserInfo.safeAty.finish();
            UserInfo.ExitLogin(ctx);
        } catch (Exception e) {
        }
    }
}
