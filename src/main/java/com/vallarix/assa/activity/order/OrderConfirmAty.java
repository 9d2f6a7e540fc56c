/*
 * Shows an order handed over through StaticVariables.orderHashMap for confirmation: its merchant
 * orders fill a fully expanded list, its quantity and amount are shown, and the default delivery
 * address is loaded by a QuerySingleTask. Either address screen returns under request code 1000
 * and fills the same views. Paying copies those views into an address map on the order and hands
 * the order to GenOrderTask with an intent for PayMethodAty.
 */
package com.vallarix.assa.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.PayMethodAty;
import com.vallarix.assa.activity.address.AddressAddAty;
import com.vallarix.assa.activity.address.AddressListAty;
import com.vallarix.assa.activity.product.ProductDetailAty;
import com.vallarix.assa.adapter.OrderExListAdapter;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.task.GenOrderTask;
import com.vallarix.assa.task.QuerySingleTask;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.StaticVariables;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description:订单确认页面
 * @ClassName: OrderConfirmAty
 * 
 */
public class OrderConfirmAty extends BaseAty {
	private LinearLayout layout;
	private ExpandableListView exListView;
	private OrderExListAdapter orderAdapter;
	private RelativeLayout addAdrRlo;
	private RelativeLayout defAdrRlo;
	private TextView fullNameTxt, phoneTxt, postTxt, disTxt, adrTxt;
	private TextView quantityTxt, amountTxt;
	private Button payBtn;

	private HashMap<String, Object> order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.order_conform);
		super.onCreate(savedInstanceState);
		init();

		// 根据订单生成列表；页面重建时取回保存的订单
		order = savedInstanceState == null ? StaticVariables.orderHashMap
				: (HashMap<String, Object>) savedInstanceState.getSerializable("order");
		// The merchantOrders entry must be an ArrayList of maps, one per merchant group; any other
		// type fails here with a ClassCastException.
		orderAdapter = new OrderExListAdapter(this, (ArrayList<HashMap<String, Object>>) order.get("merchantOrders")
				, ProductDetailAty.class);
		exListView.setAdapter(orderAdapter);
		orderAdapter.notifyDataSetChanged();

		// Groups are counted after the adapter is set and each is expanded; with zero groups the
		// loop does nothing, but the address is still requested.
		int groupCount = exListView.getCount();
		if (groupCount >= 0) {
			getAddress();
			for (int i = 0; i < groupCount; i++) {
				exListView.expandGroup(i);
			}
		}

		quantityTxt.setText(String.valueOf(order.get("quantity")));
		amountTxt.setText(Convert.ObjectToPrice(order.get("amount")));

		// The static reference is cleared once it has been read, so no later screen picks up this
		// order. This activity keeps its own reference in order, and saves it for a recreated screen.
		StaticVariables.orderHashMap = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the map lets onCreate restore it once the static reference is cleared, for
		// example after a rotation.
		outState.putSerializable("order", order);
	}

	/**
	 * @Description:选择地址后回到确认订单界面
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The address list and the add screen are both started with 1000, so this one branch fills
		// the views from either; a cancelled result keeps the current address.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			fullNameTxt.setText(data.getStringExtra("fullName"));
			phoneTxt.setText(data.getStringExtra("phone"));
			postTxt.setText(data.getStringExtra("post"));
			disTxt.setText(data.getStringExtra("district"));
			adrTxt.setText(data.getStringExtra("adr"));

			addAdrRlo.setVisibility(View.GONE);
			defAdrRlo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @Description:打开地址列表界面 ONCLICK
	 * @param v
	 */
	public void payPdListChgAdr(View v) {
		Intent intent = new Intent();
		intent.setClass(this, AddressListAty.class);
		startActivityForResult(intent, 1000);
	}

	/**
	 * @Description:打开添加地址界面 ONCLICK
	 * @param v
	 */
	public void payPdListAddAdr(View v) {
		Intent intent = new Intent();
		intent.setClass(this, AddressAddAty.class);
		startActivityForResult(intent, 1000);
	}

	/**
	 * @Description:生成订单 ONCLICK
	 * @param v
	 */
	public void payPdListPay(View v) {
		// The receiver name is the only field checked, filled by getAddress or a returned address;
		// a blank one shows a toast instead of creating the order.
		if (!"".equals(fullNameTxt.getText())) {
			// The postcode is not copied into the delivery map, and the values are the
			// CharSequences held by the views.
			HashMap<String, Object> delivery = new HashMap<String, Object>();
			delivery.put("receiver", fullNameTxt.getText());
			delivery.put("mobile", phoneTxt.getText());
			delivery.put("district", disTxt.getText());
			delivery.put("address", adrTxt.getText());
			order.put("address", delivery);
			order.put("merchantOrders", orderAdapter.list);

			Intent intent = new Intent();
			intent.setClass(this, PayMethodAty.class);
			// The amount is parsed as a whole long from its text: a stored 1250 gives 1250L, while
			// text such as 12.50 or a missing value (read as "null") throws NumberFormatException.
			task = new GenOrderTask(this, "createOrder", intent, loadingLayout, payBtn
					, String.valueOf(order.get("orderDesc")), Long.parseLong(String.valueOf(order.get("amount"))));
			task.queryMap.put("order", order);
			task.execute();
		} else {
			toast("请填写送货信息");
		}
	}

	/**
	 * @Description:初始化元素
	 */
	private void init() {
		setPageTitle("确认订单");
		layout = (LinearLayout) findViewById(R.id.order_confirm_layout);

		payBtn = (Button) findViewById(R.id.order_confirm_pay);

		quantityTxt = (TextView) findViewById(R.id.order_confirm_quantity);
		amountTxt = (TextView) findViewById(R.id.order_confirm_amount);

		fullNameTxt = (TextView) findViewById(R.id.order_confirm_fullName);
		phoneTxt = (TextView) findViewById(R.id.order_confirm_phone);
		addAdrRlo = (RelativeLayout) findViewById(R.id.order_confirm_add_adr_rlo);
		defAdrRlo = (RelativeLayout) findViewById(R.id.order_confirm_def_adr_rlo);
		// The postcode view is created here, not looked up in the layout, and is never added to
		// it, so it only holds the postcode given to it.
		postTxt = new TextView(this);
		disTxt = (TextView) findViewById(R.id.order_confirm_district);
		adrTxt = (TextView) findViewById(R.id.order_confirm_address);

		exListView = (ExpandableListView) findViewById(R.id.order_confirm_elist);
		exListView.setGroupIndicator(null);
		// Returning true consumes the group click, so the groups expanded in onCreate cannot be
		// collapsed by a tap.
		exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView exListView, View view, int i, long l) {
				return true;
			}
		});
	}

	/**
	 * @Description:获取默认地址信息
	 */
	private void getAddress() {
		// Each key is paired with the view given to QuerySingleTask for it; the second map holds
		// the visibility each address panel is given, the same pair onActivityResult applies.
		HashMap<String, View> assignViews = new HashMap<String, View>();
		assignViews.put("receiver", fullNameTxt);
		assignViews.put("mobile", phoneTxt);
		assignViews.put("postcode", postTxt);
		assignViews.put("district", disTxt);
		assignViews.put("address", adrTxt);

		HashMap<View, Integer> isShowViews = new HashMap<View, Integer>();
		isShowViews.put(addAdrRlo, View.GONE);
		isShowViews.put(defAdrRlo, View.VISIBLE);

		QuerySingleTask qsTask = new QuerySingleTask(this, "getDefaultAddress", "address", loadingLayout, assignViews
				, isShowViews, layout);
		qsTask.queryMap.put("sessionID", sessionID);
		qsTask.execute();
	}
}
