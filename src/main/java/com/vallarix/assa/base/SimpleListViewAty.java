/*
 * Unpaged list page. On each qualifying onResume, loadData builds a new QueryListTask from
 * methodName, resultJsonName, queryMap and the display options, and the task fills list through
 * adapter and listView while showing loadingLayout. Setting isLoadDataOnResume to false turns
 * automatic loading off entirely. Setting isLoadDataOnce, together with isLoaded, limits it to the
 * first resume. Subclasses can call loadData directly to reload at any time.
 */
package com.vallarix.assa.base;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.vallarix.assa.task.QueryListTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 不分页的列表页面。
 * 子类在super.onCreate之前设置布局、listView、methodName、resultJsonName，之后设置adapter；
 * 数据在onResume中加载(isLoadDataOnResume)，isLoadDataOnce时只加载一次。
 */
public class SimpleListViewAty extends BaseAty {
	protected ListView listView;

	/** 查询方法名称 */
	protected String methodName;

	/** 返回结果中列表的名称 */
	protected String resultJsonName;

	/** 没有数据时的提示，""为不提示，null时为默认提示 */
	protected String noDataTips;

	/** 依次为每行设置背景图片的字段名 */
	protected String imgName;

	/** 背景图片：取每行imgName字段的值("0"、"1"...)对应的图片，没有该字段的行按行号依次取 */
	protected LinkedHashMap<String, Integer> imgs;

	/** 是否只在第一次onResume时加载 */
	protected boolean isLoadDataOnce;

	/** 是否在onResume时加载 */
	protected boolean isLoadDataOnResume = true;

	/** 查询条件 */
	protected HashMap<String, Object> queryMap = new HashMap<String, Object>();

	protected BaseAdapter adapter;

	protected ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	/** 最近一次加载的任务 */
	protected QueryListTask queryListTask;

	private boolean isLoaded;

	@Override
	protected void onResume() {
		super.onResume();
		// Example: with isLoadDataOnce true, the first resume loads and later resumes skip. With
		// it false, every return to the page reloads the list.
		if (isLoadDataOnResume && !(isLoadDataOnce && isLoaded))
			loadData();
	}

	/**
	 * 加载列表数据
	 */
	protected void loadData() {
		queryListTask = new QueryListTask(this, methodName, loadingLayout, resultJsonName, adapter, list, listView, null);
		queryListTask.queryMap.putAll(queryMap);
		queryListTask.noDataTips = noDataTips;
		queryListTask.imgName = imgName;
		if (imgs != null)
			queryListTask.imgs = new LinkedHashMap<String, Object>(imgs);
		task = queryListTask;
		// isLoaded is set before execute, so a failed request still counts as loaded for
		// isLoadDataOnce.
		isLoaded = true;
		queryListTask.execute();
	}
}
