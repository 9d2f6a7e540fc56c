/*
 * Implements a small JSON tree on top of Gson's streaming JsonReader and JsonWriter. The String
 * constructor walks one top-level object recursively through read and readMembers, building
 * JSONObject, JSONArray, String, Integer, Long, Double, Boolean and null values. toString and
 * JSONArray.toString go back through toJson and write, which also accept plain Maps and
 * Collections. Both classes share their backing collections within the package, which is how
 * parsing fills them and writing reads them.
 */
package com.vallarix.assa.utils.json;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON对象。取值时：字符串为String，整数为Integer(放不下时为Long)，小数为Double，
 * 对象为JSONObject，数组为JSONArray；缺少的键和JSON null都取为null。
 */
public class JSONObject {
	/**
	 * LinkedHashMap keeps members in insertion order, so toString writes keys in the order they
	 * were parsed or put; a duplicate key in the input keeps the last value but stays at the first
	 * key's position.
	 */
	final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public JSONObject() {
	}

	/**
	 * 解析JSON文本，不是一个完整的JSON对象时抛出异常
	 */
	public JSONObject(String json) {
		try {
			JsonReader in = new JsonReader(new StringReader(json));
			// A top level that is not an object, e.g. "[1]", fails here with Gson's
			// IllegalStateException, which is not wrapped below.
			in.beginObject();
			readMembers(in, this);
			// Ensures nothing follows the object, so a second value after it is rejected instead
			// of silently dropped.
			if (in.peek() != JsonToken.END_DOCUMENT)
				throw new IllegalArgumentException("JSON对象后还有多余内容");
		} catch (IOException e) {
			// Gson reports malformed JSON as MalformedJsonException, an IOException, so parse
			// errors reach callers as the unchecked IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}

	public Object get(String key) {
		return map.get(key);
	}

	/**
	 * 值不是字符串(含缺少)时抛出异常
	 */
	public String getString(String key) {
		Object value = map.get(key);
		if (value instanceof String)
			return (String) value;
		throw new IllegalStateException("\"" + key + "\"不是字符串");
	}

	public int getInt(String key) {
		// The Number is narrowed by intValue, so a Double is truncated, e.g. 2.9 gives 2.
		return getNumber(key).intValue();
	}

	public long getLong(String key) {
		return getNumber(key).longValue();
	}

	/**
	 * 缺少时返回null
	 */
	public JSONObject getJSONObject(String key) {
		return (JSONObject) map.get(key);
	}

	/**
	 * 缺少时返回null
	 */
	public JSONArray getJSONArray(String key) {
		return (JSONArray) map.get(key);
	}

	/**
	 * 有这个键且值不为null
	 */
	public boolean has(String key) {
		// put with a null value and a parsed JSON null both store null, so has returns false for
		// them even though the key is in the map.
		return map.get(key) != null;
	}

	/**
	 * 值可以是字符串、数字、布尔、JSONObject、JSONArray、Map、Collection，其他类型按toString()写成字符串
	 */
	public void put(String key, Object value) {
		// The value is stored as given and only checked when written; a null value is written as
		// JSON null.
		map.put(key, value);
	}

	@Override
	public String toString() {
		return toJson(this);
	}

	/**
	 * Accepts any Number, so getInt on 1.5 succeeds; a missing key, a null, or a string such as
	 * "5" throws.
	 */
	private Number getNumber(String key) {
		Object value = map.get(key);
		if (value instanceof Number)
			return (Number) value;
		throw new IllegalStateException("\"" + key + "\"不是数字");
	}

	private static void readMembers(JsonReader in, JSONObject obj) throws IOException {
		while (in.hasNext())
			obj.map.put(in.nextName(), read(in));
		// Consumes the closing brace; callers have already consumed the opening one.
		in.endObject();
	}

	private static Object read(JsonReader in) throws IOException {
		switch (in.peek()) {
			case BEGIN_OBJECT:
				JSONObject obj = new JSONObject();
				in.beginObject();
				readMembers(in, obj);
				return obj;
			case BEGIN_ARRAY:
				JSONArray arr = new JSONArray();
				in.beginArray();
				while (in.hasNext())
					arr.list.add(read(in));
				in.endArray();
				return arr;
			case NUMBER:
				// JsonReader hands NUMBER tokens back as their source text, so toNumber can choose
				// the type from the literal without going through double first.
				return toNumber(in.nextString());
			case BOOLEAN:
				return in.nextBoolean();
			case NULL:
				in.nextNull();
				return null;
			default:
				return in.nextString();
		}
	}

	private static Number toNumber(String s) {
		// Only literals without a fraction or exponent are tried as integers: "42" gives Integer
		// 42, "3000000000" gives Long, while "1e3" and "1.0" give Double 1000.0 and 1.0.
		if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
			try {
				long l = Long.parseLong(s);
				// Casting to int and comparing detects whether the value fits in 32 bits; e.g.
				// 2147483648 casts to -2147483648, differs, and stays a Long.
				if (l == (int) l)
					return (int) l;
				return l;
			} catch (NumberFormatException e) {
				// 超出long的整数按小数处理
			}
		}
		// Reached for decimals and for integers beyond long, e.g. 9223372036854775808 becomes the
		// Double 9.223372036854776E18 and loses precision.
		return Double.valueOf(s);
	}

	static String toJson(Object value) {
		StringWriter sw = new StringWriter();
		try {
			write(new JsonWriter(sw), value);
		} catch (IOException e) {
			// StringWriter itself does not throw IOException; the checked exception is rethrown
			// unchecked so toString needs no throws clause.
			throw new IllegalStateException(e);
		}
		return sw.toString();
	}

	private static void write(JsonWriter out, Object value) throws IOException {
		// Each branch recurses for nested values, so a JSONObject inside a List or a Map inside a
		// JSONArray is written fully; map keys go through String.valueOf, so a null key becomes
		// "null".
		if (value == null) {
			out.nullValue();
		} else if (value instanceof JSONObject) {
			write(out, ((JSONObject) value).map);
		} else if (value instanceof JSONArray) {
			write(out, ((JSONArray) value).list);
		} else if (value instanceof Map) {
			out.beginObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				out.name(String.valueOf(e.getKey()));
				write(out, e.getValue());
			}
			out.endObject();
		} else if (value instanceof Collection) {
			out.beginArray();
			for (Object o : (Collection<?>) value)
				write(out, o);
			out.endArray();
		} else if (value instanceof Number) {
			out.value((Number) value);
		} else if (value instanceof Boolean) {
			out.value((Boolean) value);
		} else {
			// Any other type, e.g. a Character or a Date, is written as a JSON string of its
			// toString().
			out.value(value.toString());
		}
	}
}
