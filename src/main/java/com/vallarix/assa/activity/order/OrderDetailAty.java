/*
 * Shows one order loaded by QueryOrderDetailTask into an OrderModel of views and into the
 * merchant-order adapter, and lets the user pay it or view its products. Paying picks a route from
 * the loaded model: UnionPay when a transaction number is present, otherwise a CCB payment link,
 * the password screen for orderType 50, or PayMethodAty. Returning from payment reloads the order
 * and sets this screen's result to OK. The detail scroll and the product list share the screen,
 * and back first leaves the product list before finishing.
 */
package com.vallarix.assa.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.PayMethodAty;
import com.vallarix.assa.activity.balance.SbPwdAty;
import com.vallarix.assa.activity.lockscreen.util.StringUtil;
import com.vallarix.assa.activity.product.ProductDetailAty;
import com.vallarix.assa.adapter.OrderExListAdapter;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.model.OrderModel;
import com.vallarix.assa.task.GenCCBPaymentLinkTask;
import com.vallarix.assa.task.QueryOrderDetailTask;
import com.vallarix.assa.widget.MyDetailTextView;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description:账单详情页面
 * @ClassName: OrderDetailAty
 * 
 */
public class OrderDetailAty extends BaseAty {
	private ExpandableListView exListView;
	private OrderExListAdapter orderAdapter;
	private ArrayList<HashMap<String, Object>> merchantOrders;
	private OrderModel model;
	private String orderNo;
	private View scroll;

	/**
	 * @Description:初始化元素并请求数据
	 * @see com.vallarix.assa.base.BaseAty#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.order_detail);
		super.onCreate(savedInstanceState);
		init();
		bind();
	}

	/**
	 * @Description:支付回调，重新加载页面
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result, or any return under 1003 whatever its result code, reloads the order;
		// setResult(RESULT_OK) is what OrderListAty checks on its request 1000 before refreshing
		// its list.
		if (resultCode == RESULT_OK || requestCode == 1003) {
			bind();
			setResult(RESULT_OK);
		}
	}

	/**
	 * @Description:初始化元素。
	 */
	private void init() {
		initAnnounce("announce_orderDetail");
		setPageTitle("账单详情");
		model = new OrderModel();
		model.addressTxt = (MyDetailTextView) findViewById(R.id.order_detail_address_dtv);
		model.amountTxt = (TextView) findViewById(R.id.order_detail_amount);
		model.buyLayout = findViewById(R.id.order_detail_buylayout);
		model.createAtTxt = (MyDetailTextView) findViewById(R.id.order_detail_createAt_dtv);
		model.lookPdTxt = findViewById(R.id.order_detail_look);
		model.orderDescTxt = (MyDetailTextView) findViewById(R.id.order_detail_orderDesc_dtv);
		model.orderNoTxt = (MyDetailTextView) findViewById(R.id.order_detail_orderNo_dtv);
		model.statusTxt = (TextView) findViewById(R.id.order_detail_status);
		model.payBtn = findViewById(R.id.order_detail_paybtn);
		model.loadingLayout = loadingLayout;
		model.dataLayout = findViewById(R.id.order_dt_content);
		// The content layout starts hidden; the loading layout is stored in the model beside it
		// for the query task.
		model.dataLayout.setVisibility(View.GONE);
		model.accountInfoTxt = (MyDetailTextView) findViewById(R.id.order_detail_accountinfo_dtv);
		model.payMethodTxt = (MyDetailTextView) findViewById(R.id.order_detail_paymethod_dtv);
		exListView = (ExpandableListView) findViewById(R.id.order_detail_elist);
		scroll = findViewById(R.id.order_detail_scroll);
		exListView.setGroupIndicator(null);
		exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView exListView, View view, int i, long l) {
				return true;
			}
		});
		// The adapter starts on an empty list; bind passes this adapter to QueryOrderDetailTask so
		// the loaded merchant orders can reach it.
		merchantOrders = new ArrayList<HashMap<String, Object>>();
		orderAdapter = new OrderExListAdapter(this, merchantOrders, ProductDetailAty.class);
		exListView.setAdapter(orderAdapter);
		// orderNo is read once here and reused by the CCB link task and the password screen.
		orderNo = bundle.getString("orderNo");
	}

	/**
	 * @Description:请求数据进行绑定
	 */
	private void bind() {
		// The pay button and status are hidden before each request, so a reload after payment does
		// not keep showing the previous state while the query runs.
		model.payBtn.setVisibility(View.GONE);
		model.statusTxt.setVisibility(View.GONE);
		task = new QueryOrderDetailTask(this, "getOrder", model, orderAdapter, exListView);
		task.queryMap.put("orderID", ID);
		task.execute();
	}

	/**
	 * @Description:各种方式支付 ONCLICK
	 * @param v
	 */
	public void orderDetailPay(View v) {

		// A non-empty UnionPay transaction number from the loaded order takes priority over every
		// order type below.
		if (!StringUtil.isEmpty(model.unionTn)) { //银联支付
			UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, model.unionTn, "00");
		} else {
			// These bundle entries are written before the type branch, so the CCB, password and
			// pay-method routes all see them; ID is set to the order number here.
			bundle.putString("ID", bundle.getString("orderNo"));
			bundle.putString("amount", model.amount);
			bundle.putString("orderDesc", String.valueOf(model.orderDescTxt.getText()));
			// Order types 40, 41 and 42 all use the CCB link task, which is also given the pay
			// button.
			if ("42".equals(model.orderType) || "41".equals(model.orderType) || "40".equals(model.orderType)) { //生成建行支付链接
				GenCCBPaymentLinkTask task = new GenCCBPaymentLinkTask(OrderDetailAty.this, orderNo, model.amount, "baosteel_recharge", model.payBtn);
				task.execute();
			} else if ("50".equals(model.orderType)) { //商币支付
				bundle.putString("orderNo", orderNo);
				bundle.putString("orderID", ID);
				bundle.putString("shangBi", model.shangBi.toString());
				bundle.putString("merchant", model.merchantName);
				startAtyForResult(SbPwdAty.class, 1001);
			} else { //普通支付
				startAtyForResult(PayMethodAty.class, 1002);
			}
		}
	}

	/**
	 * @Description:打开商品列表 ONCLICK
	 * @param v
	 */
	public void orderDtLookPd(View v) {
		setPageTitle("商品列表");
		scroll.setVisibility(View.GONE);
		exListView.setVisibility(View.VISIBLE);
	}

	/**
	 * @Description:返回上级页面
	 * @see com.vallarix.assa.base.BaseAty#back(android.view.View)
	 */
	@Override
	public void back(View v) {
		backToDt();
	}

	/**
	 * @Description:重写返回键 ONKEYDOWN
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the key-down event is intercepted, so one press runs backToDt once; other keys go
		// to the base handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			backToDt();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * @Description:返回详情页面
	 */
	private void backToDt() {
		// A visible product list means orderDtLookPd replaced the detail scroll, so back restores
		// the scroll and title; otherwise the screen closes.
		if (exListView.getVisibility() == View.VISIBLE) {
			setPageTitle("账单详情");
			scroll.setVisibility(View.VISIBLE);
			exListView.setVisibility(View.GONE);
		} else {
			finish();
		}
	}
}
