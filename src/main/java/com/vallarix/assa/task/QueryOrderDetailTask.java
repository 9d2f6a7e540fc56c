/*
 * Loads one order's details and fills the views held by an OrderModel, choosing what to show from
 * the order status and order type. The constructor hides the model's data layout, and onSuccess
 * reveals it again. onSuccess also writes parsed values back into the model's fields: type, union
 * transaction number and amount, plus a coin amount and merchant name for type "50". For type "00"
 * it replaces the adapter's list and expands every group of the ExpandableListView.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.vallarix.assa.adapter.OrderExListAdapter;
import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.model.OrderModel;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.DateUtil;
import com.vallarix.assa.utils.json.JSONArray;
import com.vallarix.assa.utils.json.JSONObject;

public class QueryOrderDetailTask extends BaseTask {
	private OrderModel model;
	private OrderExListAdapter orderAdapter;
	private ExpandableListView exListView;

	public QueryOrderDetailTask(Activity ctx, String methodName, OrderModel model, OrderExListAdapter orderAdapter, ExpandableListView exListView) {
		super(ctx, methodName, "加载账单详情", true, null);
		this.model = model;
		this.orderAdapter = orderAdapter;
		this.exListView = exListView;
		if (model.dataLayout != null) {
			model.dataLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSuccess(JSONObject result) {
		if (model.dataLayout != null) {
			model.dataLayout.setVisibility(View.VISIBLE);
		}
		JSONObject order = (JSONObject) result.get("order");
		String orderType = order.getString("orderType");
		model.orderType = orderType;
		String orderStatus = order.getString("orderStatus");
		String orderStatusDesc = Convert.IsoToUtf8(order.getString("orderStatusDesc"));
		model.statusTxt.setText(orderStatusDesc);

		// Statuses 00, 401, 501 and 901 show the pay button and hide the status text. Any other
		// status shows the text and leaves the pay button's visibility as it was.
		if ("00".equals(orderStatus) || "401".equals(orderStatus) || "501".equals(orderStatus) || "901".equals(orderStatus)) {
			model.payBtn.setVisibility(View.VISIBLE);
			model.statusTxt.setVisibility(View.GONE);
		} else {
			model.statusTxt.setVisibility(View.VISIBLE);
		}

		// unionTn is overwritten only when the key is present, so a value already in the model
		// survives a response that lacks it.
		if (order.has("unionTn")) {
			model.unionTn = order.get("unionTn").toString();
		}

		// The converted price is kept in the model and then shown after a yen sign.
		model.amount = Convert.ObjectToPrice(order.get("amount"));
		model.amountTxt.setText("￥" + model.amount);

		model.orderDescTxt.setText(Convert.IsoToUtf8(order.get("orderDesc")));

		// createAt is read as a long timestamp and rendered through DateUtil.
		long createAt = order.getLong("createAt");
		model.createAtTxt.setText(DateUtil.longToDateTime(createAt));

		model.orderNoTxt.setText(String.valueOf(order.get("orderNo")));

		// Visibility is decided by payMethod, but the displayed text comes from payMethodName.
		if (order.get("payMethod") != null) {
			model.payMethodTxt.setText(Convert.IsoToUtf8(order.get("payMethodName")));
			model.payMethodTxt.setVisibility(View.VISIBLE);
		} else {
			model.payMethodTxt.setVisibility(View.GONE);
		}

		// Type 00 is a goods order. The description gets the item quantity appended, and the
		// delivery line joins receiver, mobile, district and address, with spaces after the first
		// two only.
		if ("00".equals(orderType)) {
			model.buyLayout.setVisibility(View.VISIBLE);
			model.orderDescTxt.setText(model.orderDescTxt.getText() + "（共计" + order.get("quantity") + "件商品）");
			JSONObject address = order.getJSONObject("address");
			model.addressTxt.setText("收货地址", Convert.IsoToUtf8(address.get("receiver")) + " " + Convert.IsoToUtf8(address.get("mobile")) + " " + Convert.IsoToUtf8(address.get("district")) + Convert.IsoToUtf8(address.get("address")));
			
			// The adapter's list is replaced, then the adapter is notified. Groups are expanded
			// only after that, so the count reflects the new data (groups only, not their rows).
			orderAdapter.list = Convert.jsonToList((JSONArray) order.get("merchantOrders"));
			orderAdapter.notifyDataSetChanged();
			int groupCount = orderAdapter.getGroupCount();
	        if(groupCount!=0){
	        	for (int i = 0; i < groupCount; i++) {
	        		exListView.expandGroup(i);
	            } 
	        }
		} else if ("41".equals(orderType) || "42".equals(orderType) || "40".equals(orderType)) {
			// Types 40, 41 and 42 show the card number from the nested cardRechargeBill under a
			// recharge-card label.
			JSONObject cardRechargeBill = order.getJSONObject("cardRechargeBill");
			model.accountInfoTxt.setVisibility(View.VISIBLE);
			model.accountInfoTxt.setText("充值卡号", cardRechargeBill.getString("cardNo"));

		} else if ("30".equals(orderType)) {
			// nothing extra to show
		} else if ("50".equals(orderType)) {
			// 充商币
			model.shangBi = order.getLong("amount");
			// For this type the merchant name is only stored in the model; no view is updated.
			model.merchantName = Convert.IsoToUtf8(order.get("merchantName"));
		} else if ("10".equals(orderType)) {
			// Type 10 shows the recharge account: toMobile when the key exists, otherwise the
			// logged-in customer ID.
			String mobile;
			if (order.has("toMobile")) {
				mobile = String.valueOf(order.get("toMobile"));
			} else {
				mobile = UserInfo.getCustomerID(ctx);
			}
			model.accountInfoTxt.setVisibility(View.VISIBLE);
			model.accountInfoTxt.setText("充值账号", mobile);
		}

        
	}

}
