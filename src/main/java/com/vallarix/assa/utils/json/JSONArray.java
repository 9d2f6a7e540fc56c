/*
 * Keeps JSON array elements in order in a list that JSONObject fills directly while parsing and
 * reads directly when writing JSON.
 */
package com.vallarix.assa.utils.json;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON数组，元素的类型同JSONObject的取值
 */
public class JSONArray {
	final List<Object> list = new ArrayList<Object>();

	public int length() {
		return list.size();
	}

	public JSONObject getJSONObject(int index) {
		// Throws ClassCastException when the element is not an object, and
		// IndexOutOfBoundsException when index is outside 0..length()-1.
		return (JSONObject) list.get(index);
	}

	@Override
	public String toString() {
		return JSONObject.toJson(this);
	}
}
