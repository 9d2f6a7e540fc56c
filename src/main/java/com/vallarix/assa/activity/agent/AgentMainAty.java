/*
 * Runs the agent screen: an agent coupon list loaded through the inherited list machinery, plus
 * total and yesterday income fetched by a separate background task. onCreate calls init before the
 * base onCreate and afterSuperOnCreate after it. afterSuperOnCreate builds the adapter, wires item
 * clicks and starts the income task, which onDestroy cancels if it is still running. The click
 * handlers either put values into the inherited bundle before startAty, or open a browser at a URL
 * read from preferences.
 */
package com.vallarix.assa.activity.agent;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.coupon.CouponDetailAty;
import com.vallarix.assa.activity.order.OrderListAty;
import com.vallarix.assa.adapter.AgentAdapter;
import com.vallarix.assa.base.ListViewAty;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.utils.Validate;
import com.vallarix.assa.utils.json.JSONObject;
import com.vallarix.assa.widget.XListView;

import java.util.HashMap;

public class AgentMainAty extends ListViewAty {

	private TextView totalTxt;
	private TextView yesterdayTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the layout, list view and request settings are already
		// set when the base onCreate runs.
		init();

		super.onCreate(savedInstanceState);

		afterSuperOnCreate();
	}

	public void gotoOrder(View v) {
		bundle.putString("title", "收益账单");
		// Both values go into the shared bundle before startAty, which opens the order list with
		// them.
		bundle.putString("orderType", "120");
		startAty(OrderListAty.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a task still in the RUNNING state is cancelled; a finished or never-started task is
		// left alone.
		if (incomeTask != null
				&& incomeTask.getStatus() == AsyncTask.Status.RUNNING) {
			incomeTask.cancel(true);
		}
	}

	public void gotoAgenGuide(View v) {
		String url = SharePreferenceUtil.getString(this,
				"agent_income_guide", true);
		// A guide URL that is missing or empty from preferences makes the button do nothing.
		if (!Validate.isEmpty(url)) {
			startBrowser(url, "收益攻略");
		}
	}

	@Override
	public void more(View v) {
		String url = SharePreferenceUtil.getString(this,
				"agent_income_instruction", true);
		if (!Validate.isEmpty(url)) {
			startBrowser(url, "收益说明");
		}
	}

	private void init() {
		setContentView(R.layout.agent_main);
		listView = (XListView) findViewById(R.id.agent_list);

		totalTxt = (TextView) findViewById(R.id.agent_main_total);
		yesterdayTxt = (TextView) findViewById(R.id.agent_main_yesterday);

		// Remote method and JSON result key for the coupon list, stored in inherited fields next
		// to cacheTime.
		methodName = "getAgentCoupons";
		resultJsonName = "coupons";

		cacheTime = 600;
	}

	private void afterSuperOnCreate() {
		initAnnounce("announce_agent");

		setPageTitle(R.string.main_agent);
		setMoreBtn(0, "收益说明");

		// Each key in the first array fills the view ID at the same index in the second, so both
		// arrays must keep the same order and length.
		adapter = new AgentAdapter(this, list, R.layout.agent_item,
				new String[] { "color", "logo", "merchantName", "title",
						"failAt", "shareCommission", "commissionDesc" },
				new int[] { R.id.agent_item_bg, R.id.agent_item_logo,
						R.id.agent_item_name, R.id.agent_item_title,
						R.id.agent_item_failat,
						R.id.agent_item_commision,
						R.id.agent_item_commission_desc });
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions are one ahead of list, so position 1 opens entry 0.
				HashMap<String, Object> agent = list
						.get(position - 1);
				if (agent != null) {
					bundle.putString("ID",
							Convert.ToString(agent.get("couponID")));
					bundle.putBoolean("isMemberCoupon", false);
					bundle.putString("color",
							Convert.ToString(agent.get("color")));
					startAty(CouponDetailAty.class);
				}
			}
		});

		// Started last, after the list is wired, so the income request runs alongside whatever
		// list loading the base class began.
		loadIncome();
	}

	private BaseTask incomeTask;

	private void loadIncome() {
		// Kept in a field so onDestroy can cancel it.
		incomeTask = new BaseTask(this, "getAgentIncome");

		incomeTask
				.setOnResultListener(new BaseTask.onResultListener() {
					@Override
					public void onSuccess(JSONObject result, Context ctx) {
						// Both amounts are formatted with Convert.ObjectToPrice; a failed request
						// leaves the labels as they were, because onFail is empty.
						totalTxt.setText(Convert.ObjectToPrice(result
								.get("totalIncome")));
						yesterdayTxt.setText(Convert.ObjectToPrice(result
								.get("yesterdayIncome")));
					}

					@Override
					public void onFail(Context ctx) {

					}
				});

		incomeTask.execute();
	}
}
