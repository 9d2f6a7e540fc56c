/*
 * Lists the user's orders through ListViewAty, configured in init with the getOrders method, the
 * orders result key and a cacheTime of 0, and filtered by an orderType from the bundle when one is
 * given. Tapping a row opens OrderDetailAty with that order's ID and number under request code
 * 1000, and an OK result refreshes the list.
 */
package com.vallarix.assa.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.vallarix.assa.R;
import com.vallarix.assa.adapter.OrderListAdapter;
import com.vallarix.assa.base.ListViewAty;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.Validate;
import com.vallarix.assa.widget.XListView;

import java.util.HashMap;

/**
 * @Description:订单列表页面
 * @ClassName: OrderListAty
 */
public class OrderListAty extends ListViewAty {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 初始化
		init();
		// 调用父类的onCreate
		super.onCreate(savedInstanceState);
		// 父类初始化之后的处理
		afterSuperOnCreate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			onRefresh();
		}
	}

	/**
	 * @Description:初始化
	 */
	private void init(){
		// These fields are assigned before super.onCreate, so they are already set when
		// ListViewAty's onCreate runs.
		setContentView(R.layout.order_list);
		listView = (XListView) findViewById(R.id.order_listview);
		methodName = "getOrders";
		resultJsonName = "orders";
		cacheTime = 0;
	}

	/**
	 * 处理父类方法调用之后的信息
	 */
	private void afterSuperOnCreate() {
		// 初始化公告内容
		initAnnounce("announce_order");

		Object orderType = bundle.get("orderType");
		Object title = bundle.get("title");
		// queryMap is only replaced when an orderType is given; otherwise the value left by the
		// base class is used.
		if (!Validate.isEmpty(orderType)) {
			queryMap = new HashMap<String, Object>();
			queryMap.put("orderType", orderType);
		}
		if (!Validate.isEmpty(title)) {
			setPageTitle(title.toString());
		} else {
			setPageTitle("账单");
		}
		noDataLayout = findViewById(R.id.order_list_nodata);
		// The four keys map by position to the four item views.
		adapter = new OrderListAdapter(this, list, R.layout.order_list_item
				, new String[]{"orderDesc", "createAt", "amount", "orderStatusDesc"}
				, new int[]{R.id.order_list_item_name, R.id.order_list_item_date
				, R.id.order_list_item_amount, R.id.order_list_item_status});
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表第一项为头部，位置需减一
				bundle.putString("ID", Convert.ToString(((HashMap) list.get(position - 1)).get("orderID")));
				bundle.putString("orderNo", Convert.ToString(((HashMap) list.get(position - 1)).get("orderNo")));
				startAtyForResult(OrderDetailAty.class, 1000);
			}
		});
	}
}
