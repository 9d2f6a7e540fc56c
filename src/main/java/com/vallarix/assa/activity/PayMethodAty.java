/*
 * Lets the user choose how to pay an order. Each button starts its own task: the CCB task gets the
 * order number and the amount from the extras, and the UnionPay task gets the order number in its
 * query map. ID and bundle are inherited from BaseAty. When request 1003 returns, the page hands
 * RESULT_OK back to its caller.
 */
package com.vallarix.assa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.task.GenCCBPaymentLinkTask;
import com.vallarix.assa.task.UnionPayAsyncTask;

/**
 * 选择支付方式：参数"ID"为订单号，"amount"为金额(元)，"orderDesc"为订单描述
 */
public class PayMethodAty extends BaseAty {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.comm_payway);
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.pay_payment_title);
	}

	/**
	 * 建行支付：生成带签名的支付链接，在浏览器中打开
	 */
	public void payByCCB(View v) {
		new GenCCBPaymentLinkTask(this, ID, bundle.getString("amount"), "order", v).execute();
	}

	/**
	 * 银联支付：取得交易流水号后打开银联支付页面
	 */
	public void payByUnionPay(View v) {
		UnionPayAsyncTask unionTask = new UnionPayAsyncTask(this, v);
		unionTask.queryMap.put("orderNo", ID);
		unionTask.execute();
	}

	/**
	 * 从建行支付页面返回后关闭，调用者重新加载订单
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked; any result code from 1003, including a cancel, is
		// reported to the caller as RESULT_OK.
		if (requestCode == 1003)
			returnResult(RESULT_OK);
	}
}
