/*
 * Runs a delete call, then re-executes a given query task to refresh the data and shows a success
 * toast. Callers may replace successMsg before execute.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.vallarix.assa.utils.json.JSONObject;

public class DeleteTask extends BaseTask {

    public String successMsg;

    private AsyncTask<Void, Void, JSONObject> queryTask;

    public DeleteTask(Activity ctx, String methodName, View loadingLayout, View triggerBtn, AsyncTask<Void, Void, JSONObject> queryTask) {
        super(ctx, methodName, loadingLayout, triggerBtn);
        this.successMsg = "删除成功";
        this.queryTask = queryTask;
    }

    @Override
    protected void onSuccess(JSONObject result) {
        // An AsyncTask can run only once, so queryTask must be a new, unexecuted instance or
        // execute throws.
        if (queryTask != null)
            queryTask.execute();
        toast(this.successMsg);
    }
}
