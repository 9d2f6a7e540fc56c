/*
 * Requests the server configs, then builds a payment query string from the merchant, POS, branch,
 * currency and transaction codes in the reply plus this order's number, amount and remark. It
 * signs that string with a MAC from MD5ONCE and opens the final link in BrowserAty for a result.
 * The constructor only stores the order data, and all link building waits for the "getConfigs"
 * reply in onSuccess.
 */
package com.vallarix.assa.task;

import CCB.UTIL.MD5ONCE;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.vallarix.assa.activity.BrowserAty;
import com.vallarix.assa.utils.json.JSONObject;

public class GenCCBPaymentLinkTask extends BaseTask {
	private String amount;
	private String orderNo;
	private String remark;

	public GenCCBPaymentLinkTask(Activity ctx, String orderNo,String amount,String remark, View triggerBtn) {
		super(ctx, "getConfigs", "", true, triggerBtn);
		this.amount = amount;
		this.orderNo=orderNo;
		this.remark=remark;
	}

	@Override
	protected void onSuccess(JSONObject result) {
		super.onSuccess(result);
		String ccbMerchantID = result.getString("CCB_MERCHANTID");
		String ccbPosID = result.getString("CCB_POSID");
		String ccbBranchID = result.getString("CCB_BRANCHID");
		String ccbCurcode = result.getString("CCB_CURCODE");
		String ccbTxcode = result.getString("CCB_TXCODE");
		// The MAC below is computed over this exact string, and the same string is sent unchanged
		// before "&MAC=". Any change to parameter order or content therefore changes the signed
		// text.
		String urlString = "MERCHANTID=" + ccbMerchantID + "&POSID=" + ccbPosID + 
				"&BRANCHID=" + ccbBranchID + 
				"&ORDERID=" + orderNo + 
				"&PAYMENT=" + amount + 
				"&CURCODE=" + ccbCurcode + 
				"&TXCODE=" + ccbTxcode + 
				"&REMARK1=" + remark + 
				"&REMARK2=assa";
		
		MD5ONCE mac=new MD5ONCE(urlString);
		mac.calc();

		String magic = mac.toString();
		
		String url="https://ibsbjstar.ccb.com.cn/app/ccbMain?"+ urlString+"&MAC="+ magic;
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putBoolean("isHideTitle", true);
		// 1003 is passed as the request code, so the result of the browser screen comes back under
		// it.
		this.startAtyForResult(BrowserAty.class,bundle,1003);
	}
}
