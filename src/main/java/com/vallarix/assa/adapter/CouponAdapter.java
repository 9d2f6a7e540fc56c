/*
 * Shows coupon rows through the parent list adapter's binding, first inflating coupon_item when no
 * recycled row is given so that the share button can be wired before the parent binds the rest.
 * Tapping share stores the tapped coupon map in StaticVariables.shareCoupon and fills the object
 * from ShareUtil.getInstance with a title, description, coupon link and icon address, all read
 * from that coupon's keys.
 */
package com.vallarix.assa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.ShareUtil;
import com.vallarix.assa.utils.StaticVariables;

import java.util.ArrayList;
import java.util.HashMap;

public class CouponAdapter extends MyListAdapter{
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>>list;
	private Context ctx;
	private ShareUtil shareUtil;
	public CouponAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.list = data;
		ctx = context;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object>coupon =list.get(position);
		if (null != coupon) {
			if(null == convertView){
				// The inflated row is handed on to super.getView as its convertView.
				convertView = mInflater.inflate(R.layout.coupon_item, null);
			}
			
			TextView share = (TextView) convertView.findViewById(R.id.coupon_item_share);
			// Each bind sets a new listener, so a recycled row always shares the coupon of the
			// position it now shows.
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					StaticVariables.shareCoupon  = coupon;
					shareUtil = ShareUtil.getInstance(ctx);
					shareUtil.setTitle(Convert.IsoToUtf8(coupon.get("shareTitle")));
					shareUtil.setDescription(Convert.IsoToUtf8(coupon.get("shareDesc")));
					shareUtil.setUrl("https://www.coupon-app.example/coupon?couponshareid="+ coupon.get("couponshareID"));
					// shareLogo takes priority over logo; if neither key exists, string
					// concatenation puts the text "null" into the address.
					if(coupon.containsKey("shareLogo")){
						shareUtil.setIconUrl("https://www.coupon-app.example" +
						                     "/smartservice/image?filename=" + coupon.get("shareLogo"), true);
					}else{
						shareUtil.setIconUrl("https://www.coupon-app.example" +
							                     "/smartservice/image?filename=" + coupon.get("logo"), true);
					}
				}
			});
		}
		return super.getView(position, convertView, parent);
	}
}
