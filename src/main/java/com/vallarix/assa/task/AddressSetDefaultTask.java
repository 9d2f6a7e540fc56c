/*
 * Replaces the adapter's backing list with the address list the server returns after a set-default
 * call. On success the list is cleared and refilled in place, and the adapter is told to redraw.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressSetDefaultTask extends OperateTask {
    private ArrayList<HashMap<String, Object>> list;
    private BaseAdapter adapter;

    public AddressSetDefaultTask(Activity ctx, String methodName, View loadingLayout, ArrayList<HashMap<String, Object>> list, BaseAdapter adapter) {
        super(ctx, methodName, loadingLayout, null, null, null);

        this.list = list;
        this.adapter = adapter;
    }

    @Override
    protected void onSuccess(JSONObject result) {
        // The list is cleared and refilled rather than replaced, because the adapter holds this
        // same ArrayList instance. Swapping in a new list would leave the adapter showing the old
        // rows.
        list.clear();
        list.addAll(Convert.jsonToList(result.getJSONArray("addresses")));
        adapter.notifyDataSetChanged();
    }
}
