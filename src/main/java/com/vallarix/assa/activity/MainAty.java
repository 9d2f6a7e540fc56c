/*
 * Builds the home page as a grid of icons: each entry in items pairs an icon resource with the
 * page class it opens, and a tap starts the class stored at the tapped position. onCreate fills
 * items in display order before handing the list to GridViewIconAdapter, then starts an update
 * check. onResume re-reads the unread message count from shared preferences every time the page
 * comes back to the front. Pressing back twice within two seconds finishes every page recorded in
 * SysApplication; a single press only shows a hint.
 */
package com.vallarix.assa.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.agent.AgentMainAty;
import com.vallarix.assa.activity.around.AroundListAty;
import com.vallarix.assa.activity.aspay.AspayAty;
import com.vallarix.assa.activity.card.CardListAty;
import com.vallarix.assa.activity.cart.CartListAty;
import com.vallarix.assa.activity.merchant.MerchantListAty;
import com.vallarix.assa.activity.message.MessageListAty;
import com.vallarix.assa.activity.my.MyMainAty;
import com.vallarix.assa.activity.order.OrderListAty;
import com.vallarix.assa.activity.sci.SciMainAty;
import com.vallarix.assa.activity.setting.SettingSafeAty;
import com.vallarix.assa.adapter.GridViewIconAdapter;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.task.CheckUpdateTask;
import com.vallarix.assa.utils.ScreenUtil;
import com.vallarix.assa.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页：各功能的入口
 */
public class MainAty extends BaseAty {

	/**
	 * Badge that shows the unread message count; it is hidden whenever the count is 0.
	 */
	private TextView msgCountTxt;

	/**
	 * One map per grid cell, with keys "icon", "aty" and "hasNew". The adapter and the click
	 * handler both index this list by position, so its order is the order of the cells.
	 */
	private final ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

	/**
	 * Time in milliseconds of the last back press that showed the exit hint; 0 means there has
	 * been none yet.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main);
		super.onCreate(savedInstanceState);

		ScreenUtil.setChenJin(this, findViewById(R.id.main_titlebar_layout));
		msgCountTxt = (TextView) findViewById(R.id.main_msg_count);

		// The order of these calls is the order of the grid cells.
		addItem(R.drawable.main_merchant, MerchantListAty.class);
		addItem(R.drawable.main_coupon, CardListAty.class);
		addItem(R.drawable.main_cart, CartListAty.class);
		addItem(R.drawable.main_order, OrderListAty.class);
		addItem(R.drawable.main_msg, MessageListAty.class);
		addItem(R.drawable.main_around, AroundListAty.class);
		addItem(R.drawable.main_sscard, SciMainAty.class);
		addItem(R.drawable.main_agent, AgentMainAty.class);
		addItem(R.drawable.main_aspay, AspayAty.class);
		addItem(R.drawable.main_my, MyMainAty.class);
		addItem(R.drawable.main_setting, SettingSafeAty.class);

		GridView gridView = (GridView) findViewById(R.id.main_gv);
		gridView.setAdapter(new GridViewIconAdapter(this, items, R.layout.main_item,
				new String[] { "icon" }, new int[] { R.id.main_item_img }));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into items because the adapter was built from the
				// same list.
				startAty((Class<?>) items.get(position).get("aty"));
			}
		});

		// 自动检查更新
		new CheckUpdateTask(this, true).execute();
	}

	private void addItem(int icon, Class<?> aty) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("icon", icon);
		item.put("aty", aty);
		// hasNew is always false for every cell added here.
		item.put("hasNew", false);
		items.add(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 未读消息数，打开消息列表时清零
		int count = SharePreferenceUtil.getInt(this, "unrreadmsgcount", 0, false);
		msgCountTxt.setText(String.valueOf(count));
		// The count is shown only when it is positive, so the default of 0 hides the badge.
		msgCountTxt.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: presses at 10,000 ms and 11,500 ms are 1,500 ms apart, which is not over
			// 2000, so the second press exits. A press 2,500 ms after the last hint instead shows
			// the hint again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				toast(getString(R.string.main_exit_tips) + getString(R.string.app_name));
				exitTime = System.currentTimeMillis();
			} else {
				SysApplication.getInstance().exit();
			}
			// The back key is consumed in both branches, so default back handling never finishes
			// this page.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
