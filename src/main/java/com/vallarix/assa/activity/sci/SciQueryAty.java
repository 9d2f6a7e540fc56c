/*
 * Queries social security card data across three tabs that share one container. All three pages
 * are inflated up front and shown one at a time by toggling visibility. showPage marks a tab as
 * loaded before starting its task, so each tab's request runs only on its first display, even if
 * that request fails. The balance and profile tabs use CSIGetProfileTask with views keyed by field
 * name, while the bills tab builds a list adapter over bills and fills it with QueryListTask.
 * Every task is told not to show a message for error code C001.
 */
package com.vallarix.assa.activity.sci;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.adapter.CsiBillsAdapter;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.task.CSIGetProfileTask;
import com.vallarix.assa.task.QueryListTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：社保卡查询，分余额、缴费明细、个人信息三页，每页第一次显示时加载；社保卡未激活时转到激活页面
 */
public class SciQueryAty extends BaseAty {
	/**
	 * Index 0 is balance, 1 is bills and 2 is profile, in pages, tabs and loaded alike.
	 */
	private View[] pages = new View[3];
	private TextView[] tabs = new TextView[3];
	private boolean[] loaded = new boolean[3];
	private ArrayList<HashMap<String, Object>> bills = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sci_query);
		super.onCreate(savedInstanceState);
		setPageTitle("社保卡查询");

		ViewGroup pager = (ViewGroup) findViewById(R.id.sscard_query_tabpager);
		int[] layouts = { R.layout.sci_query_balance, R.layout.sci_query_bills, R.layout.sci_query_profile };
		int[] btns = { R.id.sscard_query_btn1, R.id.sscard_query_btn2, R.id.sscard_query_btn3 };
		for (int i = 0; i < 3; i++) {
			pages[i] = getLayoutInflater().inflate(layouts[i], pager, false);
			pager.addView(pages[i]);
			tabs[i] = (TextView) findViewById(btns[i]);
		}
		showPage(0);
	}

	/**
	 * 方法描述：切换页面
	 * 
	 * @param v
	 */
	public void switchPage(View v) {
		// Finds the tapped tab by identity; a view that is not one of the tabs switches nothing.
		for (int i = 0; i < 3; i++) {
			if (tabs[i] == v)
				showPage(i);
		}
	}

	private void showPage(int index) {
		for (int i = 0; i < 3; i++) {
			pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.purple : R.color.black));
		}
		if (loaded[index])
			return;
		// The flag is set before the task starts, so tapping the tab again while it loads starts
		// no second request.
		loaded[index] = true;
		HashMap<String, View> assignViews = new HashMap<String, View>();
		if (index == 0) {
			assignViews.put("zhye", pages[0].findViewById(R.id.sscard_query_blc_zhye));
			task = new CSIGetProfileTask(this, "getCSIBalance", loadingLayout, pages[0], assignViews);
		} else if (index == 1) {
			ListView list = (ListView) pages[1].findViewById(R.id.sscard_query_list);
			// The from keys and to ids pair by position: jfny goes to the first id, xzlx to the
			// second, and so on.
			CsiBillsAdapter adapter = new CsiBillsAdapter(this, bills, R.layout.sci_query_bills_item,
					new String[] { "jfny", "xzlx", "jfjs", "grjfje", "dwhjje" },
					new int[] { R.id.csicard_query_bills_jfny, R.id.csicard_query_bills_xzlx, R.id.csicard_query_bills_jfjs,
							R.id.csicard_query_bills_grjfje, R.id.csicard_query_bills_dwhjje });
			list.setAdapter(adapter);
			QueryListTask listTask = new QueryListTask(this, "getCSIBills", loadingLayout, "bills", adapter, bills, list, null);
			listTask.noDataTips = "暂无缴费记录";
			task = listTask;
		} else {
			// ids and names must keep the same length and order, because names[i] is the field
			// shown in ids[i].
			int[] ids = { R.id.sscard_query_fullname, R.id.sscard_query_sex, R.id.sscard_query_tel, R.id.sscard_query_nation,
					R.id.sscard_query_sbbh, R.id.sscard_query_cbjg, R.id.sscard_query_hkxz, R.id.sscard_query_dwbh,
					R.id.sscard_query_dwmc, R.id.sscard_query_dwdz, R.id.sscard_query_czdz };
			String[] names = { "fullname", "sex", "tel", "nation", "sbbh", "cbjg", "hkxz", "dwbh", "dwmc", "dwdz", "czdz" };
			for (int i = 0; i < ids.length; i++)
				assignViews.put(names[i], pages[2].findViewById(ids[i]));
			task = new CSIGetProfileTask(this, "getCSIProfile", loadingLayout, pages[2], assignViews);
		}
		// 未激活(C001)时直接转到激活页面，不再提示
		task.notShowMsgErrorCodes = "C001";
		// task holds only the most recent request; tasks started for earlier tabs are not kept.
		task.execute();
	}
}
