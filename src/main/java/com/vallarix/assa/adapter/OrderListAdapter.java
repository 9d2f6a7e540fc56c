/*
 * Formats two fields of the order list. createAt and amount arrive as Double, are rounded to long
 * and passed to DateUtil and Convert. Any other key, or a value that fails to convert, falls back
 * to its plain string.
 */
package com.vallarix.assa.adapter;

import android.content.Context;

import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.DateUtil;

import java.util.List;
import java.util.Map;

/**
 * 账单列表：createAt(毫秒)显示为日期，amount(分)显示为元
 */
public class OrderListAdapter extends MyListAdapter {
	public OrderListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	protected String convertItemValue(String key, Object value) {
		try {
			// 列表中的数字都是Double
			if ("createAt".equals(key)) {
				return DateUtil.longToListDate(Math.round((Double) value));
			} else if ("amount".equals(key)) {
				// The value is rounded first, so 1250.0 becomes 1250 before LongToPrice.
				return Convert.LongToPrice(Math.round((Double) value));
			}
		} catch (Exception e) {
			// A non-Double value lands here and is shown as its plain string.
			e.printStackTrace();
		}
		return String.valueOf(value);
	}
}
