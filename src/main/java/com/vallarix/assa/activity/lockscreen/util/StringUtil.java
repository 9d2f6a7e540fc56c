/*
 * Null-or-blank checks for strings, where text made only of whitespace counts as empty.
 */
package com.vallarix.assa.activity.lockscreen.util;

/**
 * 字符串工具
 */
public class StringUtil {
	/**
	 * null或只有空白为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
