/*
 * Static helpers that turn server values into strings, numbers and maps, chiefly money. Amounts
 * move between whole-number cents and two-decimal yuan text through the shared df formatter. The
 * Gson instance and its two target types are built on first use and reused afterwards.
 */
package com.vallarix.assa.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallarix.assa.utils.json.JSONArray;
import com.vallarix.assa.utils.json.JSONObject;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

public class Convert {
	private static Gson gson = null;
	private static Type typeHashMap = null;
	private static Type typeArrayList = null;
	// 小数点固定为"."，不随系统语言变成逗号
	private static DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

	/**
	 * If the text fits ISO-8859-1, its bytes are read again as UTF-8, which undoes text decoded
	 * with the wrong charset. Text with characters outside that set is returned unchanged, and a
	 * null argument gives an empty string.
	 */
	public static String IsoToUtf8(Object obj) {
		String result = "";
		try {
			Charset cs = Charset.forName("ISO-8859-1");
			boolean flag = cs.newEncoder().canEncode(obj.toString());

			if (flag) {
				byte b[] = obj.toString().getBytes("ISO-8859-1");
				result = new String(b, "UTF-8");
			} else {
				result = obj.toString();
			}
		} catch (Exception e) {
		}
		return result;

	}

	/**
	 * Null input gives null. Otherwise the array's JSON text is parsed by Gson into a list of
	 * maps, in which numbers come out as Double.
	 */
	public static ArrayList<HashMap<String, Object>> jsonToList(JSONArray obj) {
		ArrayList<HashMap<String, Object>> res = null;

		if (obj == null) {
			res = null;
		} else {
			if (gson == null) {
				gson = new Gson();
			}
			if (typeArrayList == null) {
				typeArrayList = new TypeToken<ArrayList<HashMap<String, Object>>>() {
				}.getType();
			}
			res = gson.fromJson(obj.toString(), typeArrayList);
		}

		return res;
	}

	public static HashMap<String, Object> jsonToHashMap(JSONObject obj) {

		HashMap<String, Object> res = null;

		if (obj == null) {
			res = null;
		} else {
			if (gson == null) {
				gson = new Gson();
			}
			if (typeHashMap == null) {
				// A LinkedHashMap keeps keys in JSON order even though the declared return type is
				// HashMap.
				typeHashMap = new TypeToken<LinkedHashMap<String, Object>>() {
				}.getType();
			}

			res = gson.fromJson(obj.toString(), typeHashMap);

		}
		return res;
	}

	public static String ToString(Object obj) {
		String result = null;
		if (obj == null) {
			result = null;
		} else {

			result = obj.toString();
		}
		return result;
	}

	/**
	 * Text that does not parse as a number, including null, gives null rather than "0.00".
	 */
	public static String DecimalToPrice(String str) {
		String result = null;
		try {
			result = df.format(Double.valueOf(str));
		} catch (Exception e) {
			result = null;
		}

		return result;
	}
	
	/**
	 * Rounds to two places through df and parses back, e.g. "3.456" gives 3.46. Bad input gives
	 * null.
	 */
	public static Double formatPrice(String str){
		Double res = null;
		try{
			res = Double.valueOf(df.format(Double.valueOf(str)));
		}catch(Exception e){
			
		}
	    return res;
	}

	/**
	 * Converts cents to yuan text by dividing by 100, so 12345 gives "123.45".
	 */
	public static String LongToPrice(Long i) {
		return df.format(i / 100f);
	}

	public static String intToPrice(int i) {
		return df.format(i / 100f);
	}

	/**
	 * Only whole-number text is accepted as cents, so 200 gives "2.00". Decimal text such as
	 * "200.0", and null (read as "null"), fall back to "0.00".
	 */
	public static String ObjectToPrice(Object obj) {
		String price = "0.00";
		try {
			int i = Integer.parseInt(String.valueOf(obj));
			price = df.format(i / 100f);
		} catch (Exception e) {

		}
		return price;
	}

	/**
	 * Converts yuan to cents by formatting to two decimals and dropping the point: "2" becomes
	 * "2.00" and then 200. Null or non-numeric input throws.
	 */
	public static int PriceToInt(Object obj) {
		return Integer.parseInt(df.format(Double.valueOf(ToString(obj)))
				.replace(".", ""));
	}
	
	public static Long PriceToLong(Object obj) {
		return Long.parseLong(df.format(Double.valueOf(ToString(obj)))
				.replace(".", ""));
	}

	/**
	 * Cuts the text at the first '.', so "12.9" gives "12" without rounding. Text without a '.'
	 * throws.
	 */
	public static String DoubleToInt(Object obj) {
		if (obj != null) {
			return obj.toString().substring(0,
					obj.toString().indexOf("."));
		} else {
			return null;
		}

	}

	public static String DoubleToPrice(Double db) {
		return df.format(db);
	}

	public static String calculateDouble(String str, int i) {
		return df.format(Double.valueOf(str) * i);
	}

	/**
	 * Null or empty operands count as 0, so DoubleAdd(null, "1.5") gives "1.50". DoubleMinus has
	 * no such default.
	 */
	public static String DoubleAdd(Object str1, Object str2) {
		Object o1 = null;
		Object o2 = null;
		if ((str1 == null) || ("".equals(str1))) {
			o1 = 0.00D;
		} else {
			o1 = str1;
		}
		if ((str2 == null) || ("".equals(str2))) {
			o2 = 0.00D;
		} else {
			o2 = str2;
		}
		return df.format(Double.valueOf(ToString(o1))
				+ Double.valueOf(ToString(o2)));
	}

	public static String DoubleMinus(Object str1, Object str2) {
		return df.format(Double.valueOf(ToString(str1))
				- Double.valueOf(ToString(str2)));
	}

	/**
	 * Multiplication binds first, so the result is str1 - str2 * count: ("10", "2", 3) gives
	 * "4.00".
	 */
	public static String DoubleMinus(Object str1, Object str2, Object count) {
		return df.format(Double.valueOf(ToString(str1))
				- Double.valueOf(ToString(str2))
				* Integer.valueOf(ToString(count)));
	}
	
	/**
	 * Accepts "200", or a decimal such as "200.0" or "1.0E7" cut to its whole part. Anything else,
	 * including null, gives 0.
	 */
	public static Long ObjectToLong(Object obj) {
		Long res;
		try {
			res = Long.valueOf(obj.toString());
		} catch (Exception e) {
			try {
				String str = ToString(obj);
				res = Double.valueOf(str).longValue();
			} catch (Exception e1) {
				res = 0L;
			}
		}
		return res;
	}

	/**
	 * Uses the same two-step parse as ObjectToLong and returns 0 if both steps fail.
	 */
	public static int ObjectToInt(Object obj) {
		int res = 0;
		try {
			res = Integer.valueOf(obj.toString());
		} catch (Exception e) {
			try {
				String str = ToString(obj);
				res = Double.valueOf(str).intValue();
			} catch (Exception e1) {

			}
		}
		return res;
	}

	public static Bitmap drawableToBitmap(Context ctx, int img) {
		Resources res = ctx.getResources();
		return BitmapFactory.decodeResource(res, img);
	}
}
