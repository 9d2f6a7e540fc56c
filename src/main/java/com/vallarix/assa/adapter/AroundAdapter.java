/*
 * Backs a list of nearby beacons, each shown with title, description and logo. addDevice keeps one
 * entry per Bluetooth address, replacing an existing entry where it stands so the order holds.
 * Tapping a row opens a screen chosen by beacon type. Merchants open a browser or merchant detail
 * depending on their level and a cached id, and other beacons open product detail.
 */
package com.vallarix.assa.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.BrowserAty;
import com.vallarix.assa.activity.lockscreen.util.StringUtil;
import com.vallarix.assa.activity.merchant.MerchantDetailAty;
import com.vallarix.assa.activity.product.ProductDetailAty;
import com.vallarix.assa.model.IBeacon;
import com.vallarix.assa.utils.cache.ACache;
import com.vallarix.assa.utils.cache.ImageLoader;

import java.util.ArrayList;

public class AroundAdapter extends BaseAdapter {
	private ArrayList<IBeacon> mLeDevices;
	private LayoutInflater mInflator;
	private Activity mContext;
	/**
	 * Created on the first tap that needs it and reused after.
	 */
	private ACache dtMCache;

	public AroundAdapter(Activity activity) {
		mContext = activity;
		this.mLeDevices = new ArrayList<IBeacon>();
		mInflator = mContext.getLayoutInflater();
	}

	// 添加Beacon设备到素组当中
	public void addDevice(IBeacon device) {
		if (device != null) {
			for (int i = 0; i < mLeDevices.size(); i++) {
				String btAddress = mLeDevices.get(i).bluetoothAddress;
				if (btAddress.equals(device.bluetoothAddress)) {
					// Inserting after i and then removing i replaces the entry in place; e.g. [A,
					// B] with a new B' matching B at i = 1 becomes [A, B, B'] and then [A, B'].
					mLeDevices.add(i + 1, device);// 检索下一个
					mLeDevices.remove(i);// 删除上一个
					return;
				}
			}
			// Devices with a new address are appended at the end.
			mLeDevices.add(device);
		}
	}

	// 列表项视图缓存
	class ViewHolder {
		TextView name;
		ImageView logoImg;
		TextView description;
	}

	// 根据位置返回一个Beacon
	public IBeacon getDevice(int position) {
		return mLeDevices.get(position);
	}

	// 清除缓冲区
	public void clear() {
		mLeDevices.clear();
	}

	@Override
	public int getCount() {
		return mLeDevices.size();
	}

	@Override
	public Object getItem(int i) {
		return mLeDevices.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		// General ListView optimization code.
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.around_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.around_item_name);
			viewHolder.logoImg = (ImageView) convertView
					.findViewById(R.id.around_item_logo_img);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.around_item_description);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final IBeacon device = mLeDevices.get(position);
		viewHolder.name.setText(device.title);
		viewHolder.description.setText(device.description);
		ImageLoader.getInstance().load(mContext, device.logo,
				viewHolder.logoImg);

		// A new listener is set on every bind, so a reused row opens the device it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Beacons without an ID ignore taps.
				if (device.ID!=null) {
					Bundle bundle = new Bundle();
					Class<?> opencls;
					if ("merchant".equals(device.beaconType)) {
						bundle.putString("title", device.title);
						// "基本版" merchants open their website directly in the browser.
						if ("基本版".equals(device.weishangLevel)) {
							bundle.putString("url", device.website);
							opencls = BrowserAty.class;
						} else {
							if (dtMCache == null) {
								dtMCache = ACache.getACache(mContext,
										"merchanturl");
							}
							// The id is looked up by device ID in the "merchanturl" cache.
							String wechaid = dtMCache.getAsString(device.ID);
							if (StringUtil.isEmpty(wechaid)
									|| wechaid.contains("=")) {// 如果得到的汲取码为空或者包含“=”，即出现错误时跳到商户主页
								// The entry is reset to an empty string, so the next tap also
								// falls back to merchant detail until a usable id is stored.
								dtMCache.put(device.ID, "");
								opencls = MerchantDetailAty.class;
								bundle.putString("ID", device.ID);
							} else {
								// The cached id is appended to the website as a wecha_id parameter
								// joined with "&".
								bundle.putString("url", device.website
										+ "&wecha_id=" + wechaid);
								opencls = BrowserAty.class;
							}

						}
					}else {
						opencls=ProductDetailAty.class;
						bundle.putString("ID", device.ID);
					}
					Intent intent = new Intent();
					intent.setClass(mContext, opencls);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}
}
