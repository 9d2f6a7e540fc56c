/*
 * Handles a merchant-detail response in one of two ways. When the result carries an externalURL,
 * it opens that URL in BrowserAty, may cache a value under the merchant ID, and finishes the
 * current screen. Otherwise it falls back to the field-to-view binding of QuerySingleTask and adds
 * a combined address line.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallarix.assa.activity.BrowserAty;
import com.vallarix.assa.activity.lockscreen.util.StringUtil;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.cache.ACache;
import com.vallarix.assa.utils.json.JSONObject;

import java.util.HashMap;

public class QueryMerchantDetailTask extends QuerySingleTask {

	/**
	 * Kept here because the parent's copy is private; it names the result key that holds the
	 * merchant object.
	 */
	private String returnParmName;

	/**
	 * Must be assigned by the caller before a response arrives; if it is null, the catch around
	 * the address line swallows the failure.
	 */
	public TextView addressTxt;

	public QueryMerchantDetailTask(Activity ctx, String methodName, String returnParmName, View loadingLayout, HashMap<String, View> assignViews, HashMap<View, Integer> isShowViews, View dataLayout) {
		super(ctx, methodName, returnParmName, loadingLayout, assignViews, isShowViews, dataLayout);
		this.returnParmName = returnParmName;
	}

	@Override
	protected void onSuccess(JSONObject result) {

		String externalURL = Convert.ToString(result.get("externalURL"));
		String wechaid = Convert.ToString(result.get("wechaid"));
		String merchantName = Convert.IsoToUtf8(result.get("merchantName"));

		JSONObject data = (JSONObject) result.get(this.returnParmName);

		// A non-null externalURL skips view binding entirely; the browser gets the URL plus the
		// merchant name as its title.
		if (externalURL != null) {
			Bundle bundle = new Bundle();
			bundle.putString("url", externalURL);
			bundle.putString("title", merchantName);
			startAty(BrowserAty.class, bundle);

			if (StringUtil.isNotEmpty(wechaid)) {
				try {
					// Stored in the "merchanturl" cache, keyed by the nested merchantID, so data
					// must be present; any failure is printed and does not prevent finishAty.
					ACache mCache = ACache.getACache(ctx, "merchanturl");
					String key = data.getString("merchantID");
					mCache.put(key, wechaid);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			finishAty();
		} else {
			super.onSuccess(result);
			try {
				// City, district and detail are joined with no separator before conversion.
				String address = Convert.IsoToUtf8(data.getString("addressCity") + data.getString("addressDistrict") + data.getString("addressDetail"));
				addressTxt.setText("地址：" + address);
			} catch (Exception e) {

			}
		}

	}
}
