/*
 * Shows a coupon's details. The top bar takes the colour passed in, and a QuerySingleTask loads
 * getCoupon by couponID, filling views keyed by field name. The anonymous subclass keeps the
 * loaded coupon as a map and shows the share button only when the coupon's status is "00".
 * shareCoupon, bound from that button, reads the same map: it stores the coupon in
 * StaticVariables.shareCoupon and fills ShareUtil with a title, description, link and icon.
 */
package com.vallarix.assa.activity.coupon;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.task.QuerySingleTask;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.ShareUtil;
import com.vallarix.assa.utils.StaticVariables;
import com.vallarix.assa.utils.json.JSONObject;

import java.util.HashMap;

/**
 * 礼券详情：参数ID为礼券ID，color为礼券的颜色；代理可在此分享礼券
 */
public class CouponDetailAty extends BaseAty {
	/**
	 * Null until onSuccess runs; shareCoupon reads it.
	 */
	private HashMap<String, Object> coupon;
	private View shareBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.coupon_detail);
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.coupon_detail);

		// Color.parseColor throws IllegalArgumentException on a malformed value, so the caller
		// must pass a colour string such as "#RRGGBB".
		findViewById(R.id.coupon_detail_top).setBackgroundColor(Color.parseColor(bundle.getString("color")));
		shareBtn = findViewById(R.id.coupon_detail_share_btn);

		// Each key names the coupon field that the task is asked to show in that view.
		HashMap<String, View> assignViews = new HashMap<String, View>();
		assignViews.put("logo", findViewById(R.id.coupon_detail_logo));
		assignViews.put("merchantName", findViewById(R.id.coupon_detail_name));
		assignViews.put("title", findViewById(R.id.coupon_detail_title));
		assignViews.put("face", findViewById(R.id.coupon_detail_face));
		assignViews.put("condition", findViewById(R.id.coupon_detail_condition));
		assignViews.put("verifyWay", findViewById(R.id.coupon_detail_verifyway));
		assignViews.put("effectiveTime", findViewById(R.id.coupon_detail_effectivetime));
		task = new QuerySingleTask(this, "getCoupon", "coupon", loadingLayout, assignViews, null, null) {
			@Override
			protected void onSuccess(JSONObject result) {
				// super.onSuccess runs first so the views are filled before the map is read here.
				super.onSuccess(result);
				// 可分享的礼券才显示分享按钮
				coupon = Convert.jsonToHashMap(result.getJSONObject("coupon"));
				shareBtn.setVisibility("00".equals(coupon.get("status")) ? View.VISIBLE : View.GONE);
			}
		};
		task.queryMap.put("couponID", ID);
		task.execute();
	}

	/*
	 * 分享礼券，与代理列表中的分享相同
	 */
	public void shareCoupon(View v) {
		StaticVariables.shareCoupon = coupon;
		shareUtil = ShareUtil.getInstance(this);
		// The share texts go through Convert.IsoToUtf8, the same conversion the list adapter
		// applies to text.
		shareUtil.setTitle(Convert.IsoToUtf8(coupon.get("shareTitle")));
		shareUtil.setDescription(Convert.IsoToUtf8(coupon.get("shareDesc")));
		shareUtil.setUrl("https://www.vendor.example/coupon?couponshareid=" + coupon.get("couponshareID"));
		// shareLogo is used when that key exists; otherwise the coupon's own logo file name is
		// used.
		Object logo = coupon.containsKey("shareLogo") ? coupon.get("shareLogo") : coupon.get("logo");
		// The image host comes from the system property assa.server when it is set, otherwise from
		// the default host.
		shareUtil.setIconUrl(System.getProperty("assa.server", "https://www.vendor.example") + "/smartservice/image?filename=" + logo, true);
	}
}
