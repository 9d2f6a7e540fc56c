/*
 * Paged list page built on XListView. onRefresh loads page 1 and onLoadMore loads pageIndex + 1;
 * both go through load, which cancels any running task. Page 1 may be served from a per-member
 * cache file on the SD card; otherwise load runs a QueryListByPageTask with queryMap plus
 * pageIndex and pageSize. showPage merges the rows into list, refreshes the adapter, stops the
 * pull animations and switches between the no-data and data layouts. isFirstLoad controls whether
 * the loading view is shown and whether the cache may be read; onResume loads only while it is
 * still true, and the no-data button sets it again when leaving a search.
 */
package com.vallarix.assa.base;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.task.QueryListByPageTask;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.DateUtil;
import com.vallarix.assa.utils.SDCardUtil;
import com.vallarix.assa.utils.json.JSONObject;
import com.vallarix.assa.widget.XListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分页列表页面：下拉刷新，上拉加载更多。
 * 子类在super.onCreate之前设置布局、listView、methodName、resultJsonName、cacheTime，之后设置adapter；
 * 第一次加载在onResume中进行。列表第一项为XListView的头部，点击位置需减一。
 */
public class ListViewAty extends BaseAty implements XListView.IXListViewListener {
	/** 每页条数 */
	private static final int PAGE_SIZE = 10;

	protected XListView listView;

	/** 查询方法名称 */
	protected String methodName;

	/** 返回结果中列表的名称 */
	protected String resultJsonName;

	/** 第一页的缓存时间(秒)，0为不缓存 */
	protected int cacheTime;

	/** 有数据时显示的布局 */
	protected View dataLayout;

	/** 查询条件 */
	protected HashMap<String, Object> queryMap;

	protected ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	protected BaseAdapter adapter;

	/** 没有数据时显示的布局(comm_nodata) */
	protected View noDataLayout;

	protected Button noDataBtn;

	protected TextView noDataTxt;

	/** 搜索输入框 */
	protected EditText searchEdit;

	/** 当前列表是否为搜索结果 */
	protected boolean isSearch;

	/** 下次加载是否为第一次加载：显示等待事件，可使用缓存 */
	protected boolean isFirstLoad = true;

	/** 已加载的页数 */
	private int pageIndex;

	private QueryListByPageTask pageTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noDataLayout = findViewById(R.id.comm_nodata);
		noDataBtn = (Button) findViewById(R.id.comm_nodata_btn);
		noDataTxt = (TextView) findViewById(R.id.comm_nodata_txt);
		if (noDataBtn != null) {
			noDataBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 搜索没有结果时回到全部列表，否则关闭页面
					if (isSearch) {
						isSearch = false;
						if (searchEdit != null)
							searchEdit.setText("");
						if (queryMap != null)
							queryMap.remove("keyword");
						isFirstLoad = true;
						onRefresh();
					} else {
						back(v);
					}
				}
			});
		}
		// The subclass must assign listView before calling super.onCreate, or these calls throw.
		// Load-more stays off until showPage receives a full page.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirstLoad)
			onRefresh();
	}

	/**
	 * 重新加载第一页
	 */
	@Override
	public void onRefresh() {
		load(1);
	}

	/**
	 * 加载下一页
	 */
	@Override
	public void onLoadMore() {
		load(pageIndex + 1);
	}

	private void load(final int page) {
		// 取消未完成的加载，被取消的任务不会再关闭等待事件
		if (pageTask != null && pageTask.getStatus() != AsyncTask.Status.FINISHED) {
			pageTask.cancel(true);
			if (loadingLayout != null)
				loadingLayout.setVisibility(View.GONE);
		}

		// The cache applies only to page 1, only when cacheTime is above 0 and never to search
		// results. A search page is therefore neither read from nor written to the cache file.
		final boolean isCache = page == 1 && cacheTime > 0 && !isSearch;
		boolean first = isFirstLoad;
		// The flag is cleared before the request runs, so a later onResume does not reload, even
		// if this request fails.
		isFirstLoad = false;
		// The cache is read only on a first load. A pull-to-refresh always goes to the network,
		// but because isCache is still true it rewrites the cache when it succeeds.
		if (first && isCache) {
			JSONObject result = readCache();
			if (result != null) {
				showPage(result, 1);
				return;
			}
		}

		// Only a first load shows the page's loading view; a refresh or load-more relies on the
		// list's own header and footer indicators.
		pageTask = new QueryListByPageTask(this, methodName, first ? loadingLayout : null);
		// queryMap is copied into every new task, so a change made to it before the next load,
		// such as removing "keyword", takes effect.
		if (queryMap != null)
			pageTask.queryMap.putAll(queryMap);
		pageTask.queryMap.put("pageIndex", page);
		pageTask.queryMap.put("pageSize", PAGE_SIZE);
		pageTask.setOnResultListener(new BaseTask.onResultListener() {
			@Override
			public void onSuccess(JSONObject result, Context ctx) {
				// The raw result is saved before it is shown, and only for an uncached-eligible
				// first page.
				if (isCache)
					writeCache(result);
				showPage(result, page);
			}

			@Override
			public void onFail(Context ctx) {
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
		pageTask.execute();
	}

	/**
	 * 显示一页数据：第一页替换列表，其他页追加；满一页时允许加载更多
	 */
	private void showPage(JSONObject result, int page) {
		// jsonToList may yield null; that counts as zero rows. Page 1 still clears the list in
		// that case, so the no-data layout appears.
		ArrayList<HashMap<String, Object>> rows = Convert.jsonToList(result.getJSONArray(resultJsonName));
		if (page == 1)
			list.clear();
		if (rows != null)
			list.addAll(rows);
		pageIndex = page;
		adapter.notifyDataSetChanged();

		listView.stopRefresh();
		listView.stopLoadMore();
		// Example with PAGE_SIZE 10: 10 rows keep load-more on and 7 rows turn it off. A final
		// page of exactly 10 rows leaves it on; the next load returns 0 rows and turns it off.
		listView.setPullLoadEnable(rows != null && rows.size() >= PAGE_SIZE);
		if (page == 1)
			listView.setRefreshTime(DateUtil.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));

		// The check uses the whole accumulated list, so an empty later page does not bring up the
		// no-data layout.
		boolean isEmpty = list.isEmpty();
		if (noDataLayout != null)
			noDataLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		if (dataLayout != null)
			dataLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
	}

	/**
	 * 第一页的缓存文件，按会员和resultJsonName区分(与SDCardUtil.cleanCache相同)；没有SD卡时为null
	 */
	private File getCacheFile() {
		// The file is named by member and resultJsonName, so different members and different lists
		// never share a cache file.
		return SDCardUtil.getInstance().NewFile("/vallarix/assa/datacache/" + UserInfo.getEnMemberID(this) + "/" + resultJsonName);
	}

	/**
	 * 读取未过期的缓存，没有时返回null
	 */
	private JSONObject readCache() {
		File file = getCacheFile();
		// cacheTime is in seconds; multiplying by 1000L converts it to milliseconds in long
		// arithmetic. For example, with cacheTime 300 a file older than 300000 ms is ignored. A
		// stale file is not deleted; the next successful write overwrites it.
		if (file == null || !file.isFile() || System.currentTimeMillis() - file.lastModified() > cacheTime * 1000L)
			return null;
		try {
			return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		} catch (Exception e) {
			// Any read or parse error falls back to a network request.
			return null;
		}
	}

	private void writeCache(JSONObject result) {
		File file = getCacheFile();
		if (file == null)
			return;
		try {
			// Creates the per-member folder on the first write.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), result.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
