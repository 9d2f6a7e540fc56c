/*
 * Changes how two fields become row text. For productImages, a list of maps, it returns the url of
 * the first entry whose isDefault is "YES". For a Double productPrice, it rounds to a whole number
 * and formats it with Convert.intToPrice after a ￥ sign. Other fields, failures and lists with no
 * default entry fall back to String.valueOf.
 */
package com.vallarix.assa.adapter;

import android.content.Context;

import com.google.gson.internal.LinkedTreeMap;
import com.vallarix.assa.utils.Convert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductListAdapter extends MyListAdapter {
	public ProductListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
	@Override
	protected String convertItemValue(String fieldName, Object originalValue) {
		try {
			if ("productImages".equals(fieldName)) {
				// 产品图片
				ArrayList<LinkedTreeMap<String, Object>> inList = (ArrayList<LinkedTreeMap<String, Object>>) originalValue;
				for (LinkedTreeMap<String, Object> map : inList) {
					if ("YES".equals(map.get("isDefault"))) {
						return String.valueOf(map.get("url"));
					}
				}
			} else if ("productPrice".equals(fieldName)) {
				// 产品价格，四舍五入为整数
				double d = (Double) originalValue;
				// Math.round rounds halves up, so 12.5 becomes 13 before formatting.
				int i = (int) Math.round(d);
				return "￥" + Convert.intToPrice(i);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// When no image is marked default, this returns the text of the whole list.
		return String.valueOf(originalValue);
	}
}
