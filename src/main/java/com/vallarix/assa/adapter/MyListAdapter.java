/*
 * Generic list adapter that binds each row map to views by pairing mFrom[i] with mTo[i]. getView
 * reuses the recycled row when one is given and otherwise inflates mResource. bindView then looks
 * up each target view and picks a binding from the value and the view type. Subclasses change the
 * output through convertItemValue, setViewText or setViewImage without repeating that dispatch.
 */
package com.vallarix.assa.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.cache.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 与SimpleAdapter相同，按from的字段名把每行数据绑定到to的控件上。
 * <pre>
 * Integer：作为背景图片资源；
 * TextView：显示文字(子类可在convertItemValue中格式化)；
 * "#"开头的颜色值：作为TextView以外控件的背景色；
 * ImageView："YES"/"NO"时只在"NO"时显示(如未读标记)，其他值为图片网址或文件名。
 * </pre>
 */
public class MyListAdapter extends BaseAdapter {
	protected List<? extends Map<String, ?>> mData;
	protected String[] mFrom;
	protected int[] mTo;
	protected LayoutInflater mInflater;
	private int mResource;
	private Context mContext;

	public MyListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		mContext = context;
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = mInflater.inflate(mResource, parent, false);
		bindView(position, v);
		return v;
	}

	/**
	 * 把第position行的数据绑定到控件上
	 */
	protected void bindView(int position, View view) {
		final Map<String, ?> dataSet = mData.get(position);
		// A null row leaves the recycled view exactly as it was.
		if (dataSet == null)
			return;
		for (int i = 0; i < mTo.length; i++) {
			final View v = view.findViewById(mTo[i]);
			// Target ids missing from the row layout are skipped.
			if (v == null)
				continue;
			Object data = dataSet.get(mFrom[i]);
			// A missing field becomes empty text, which clears a TextView and loads no image.
			String text = data == null ? "" : convertItemValue(mFrom[i], data);
			// An Integer value is always used as a background resource, even on a TextView,
			// because this test comes first.
			if (data instanceof Integer) {
				v.setBackgroundResource((Integer) data);
			} else if (v instanceof TextView) {
				setViewText((TextView) v, Convert.IsoToUtf8(text));
			} else if (text.startsWith("#")) {
				try {
					v.setBackgroundColor(Color.parseColor(text));
				} catch (IllegalArgumentException e) {
				}
			} else if (v instanceof ImageView) {
				// For YES/NO flags, "NO" shows the view and "YES" hides it.
				if ("YES".equals(text) || "NO".equals(text))
					v.setVisibility("NO".equals(text) ? View.VISIBLE : View.GONE);
				else
					setViewImage((ImageView) v, text);
			}
		}
	}

	/**
	 * 字段值转为显示的文字，子类重写以格式化
	 */
	protected String convertItemValue(String key, Object value) {
		return String.valueOf(value);
	}

	protected void setViewText(TextView v, String text) {
		v.setText(text);
	}

	/**
	 * 显示图片：网址或服务器上的文件名
	 */
	protected void setViewImage(ImageView v, String value) {
		// An empty value loads nothing, so a recycled ImageView keeps its previous image. mContext
		// must be an Activity for this cast.
		if (value.length() > 0)
			ImageLoader.getInstance().load((Activity) mContext, value, v);
	}
}
