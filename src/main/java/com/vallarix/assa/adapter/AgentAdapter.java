/*
 * Binds rows of agent coupons, setting each row's share text by status before the base class fills
 * the mapped fields. Status "00" turns the text into a share button. Tapping it stores the coupon
 * in StaticVariables.shareCoupon and configures the shared ShareUtil instance with the converted
 * title and description, a coupon link and an icon URL. Any other status shows the converted
 * status description.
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

public class AgentAdapter extends MyListAdapter{
	private LayoutInflater mInflater;
	private Context ctx;
	private ArrayList<HashMap<String, Object>> list;
	private ShareUtil shareUtil;
	public AgentAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		list=data;
		ctx=context;
		mInflater=LayoutInflater.from(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> coupon=list.get(position);
		if (coupon!=null) {
			// A null convertView is inflated here so the share text can be set on it; the same
			// view is then handed to the base class to bind.
			if (convertView==null) {
				convertView=mInflater.inflate(R.layout.agent_item, null);
			}
			TextView shareTxt=(TextView)convertView.findViewById(R.id.agent_item_share);
			String status=Convert.ToString(coupon.get("status"));
			// For any other status, the share text shows the converted statusDesc and a reused
			// row's share listener is removed.
			if (!"00".equals(status)) {
				String statusDesc=Convert.IsoToUtf8(coupon.get("statusDesc"));
				shareTxt.setText(statusDesc);
				shareTxt.setOnClickListener(null);
			}else{
				shareTxt.setText("分享");
				shareTxt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						StaticVariables.shareCoupon=coupon;
						shareUtil=ShareUtil.getInstance(ctx);
						shareUtil.setTitle(Convert.IsoToUtf8(coupon.get("shareTitle")));
						shareUtil.setDescription(Convert.IsoToUtf8(coupon.get("shareDesc")));
						shareUtil.setUrl("https://www.vendor.example/coupon?couponshareid="+coupon.get("couponshareID"));
						// The icon prefers shareLogo and falls back to logo; the host comes from
						// the "assa.server" system property, with a built-in default.
						if (coupon.containsKey("shareLogo")) {
							shareUtil.setIconUrl(System.getProperty("assa.server", "https://www.vendor.example")+"/smartservice/image?filename="+coupon.get("shareLogo"), true);
						}else{
							shareUtil.setIconUrl(System.getProperty("assa.server", "https://www.vendor.example")+"/smartservice/image?filename="+coupon.get("logo"), true);
						}
					}
				});
			}
		}
		return super.getView(position, convertView, parent);
	}
}
