/*
 * Fetches a list from the server and loads it into a Spinner through a SpinnerAdapter built with
 * the given code and name keys. Missing, unreadable or empty results are reported with a toast
 * instead.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import com.vallarix.assa.adapter.SpinnerAdapter;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.json.JSONArray;
import com.vallarix.assa.utils.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class QuerySpinnerListTask extends BaseTask {
	private String resultJsonName;
	private Spinner spinner;
	/**
	 * Null shows a default no-data message, an empty string shows nothing, and any other text is
	 * shown as given.
	 */
	public String noDataTips;
	private String code;
	private String name;

	public QuerySpinnerListTask(Activity ctx, String methodName, View loadingLayout, Spinner spinner, String resultJsonName, String code, String name) {
		super(ctx, methodName, loadingLayout);
		this.resultJsonName = resultJsonName;
		this.spinner = spinner;
		this.code = code;
		this.name = name;
	}

	@Override
	protected void onSuccess(JSONObject result) {
		// A missing array and a conversion that returns null both lead to the same network-error
		// toast.
		JSONArray arry = result.getJSONArray(resultJsonName);
		if (arry != null) {

			ArrayList<HashMap<String, Object>> inList = Convert.jsonToList(arry);
			if (inList == null) {
				toast("网络错误，请稍后再试");
			} else if (inList.size() > 0) {
				SpinnerAdapter myAdapter = new SpinnerAdapter(ctx, inList,code,name);
				spinner.setAdapter(myAdapter);
			} else {
				if (noDataTips == null)
					toast("没有找到符合的数据");
				else if (!"".equals(noDataTips)) {
					toast(noDataTips);
				}
			}
		} else {
			toast("网络错误，请稍后再试");
		}

	}
}
