/*
 * Static input checks for forms. Each returns false for null and otherwise tests a precompiled
 * pattern, with extra rules for ID card check digits, amounts above zero and weak passwords.
 * isEmpty accepts any Object and judges its trimmed toString.
 */
package com.vallarix.assa.utils;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class Validate {
	/**
	 * Example: "13800000000" passes, since it starts with 1, has 3 as its second digit and has 11
	 * digits in all. "12800000000" fails.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$");
	private static final Pattern BANK_CARD = Pattern.compile("^\\d{16,19}$");
	/**
	 * Example: "张三" passes. A name split by "·" needs Chinese characters on both sides of each
	 * dot.
	 */
	private static final Pattern CHINESE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$");
	/**
	 * "0.5" and "12.34" match; "01", "1." and "1.234" do not. "0" and "0.00" match the pattern,
	 * but isMoney's greater-than-zero check rejects them.
	 */
	private static final Pattern MONEY = Pattern.compile("^(0|[1-9]\\d*)(\\.\\d{1,2})?$");
	private static final Pattern URL = Pattern.compile("^https?://\\S+$", Pattern.CASE_INSENSITIVE);

	/** 身份证前17位的加权因子 */
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 加权和除以11的余数对应的校验码 */
	private static final String ID_CHECK_CODES = "10X98765432";

	/**
	 * null、空白字符串(含Editable等CharSequence)为空
	 */
	public static boolean isEmpty(Object obj) {
		return obj == null || obj.toString().trim().length() == 0;
	}

	/**
	 * 11位大陆手机号
	 */
	public static boolean isMobile(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	/**
	 * 18位身份证号，末位校验码须正确(x不分大小写)
	 */
	public static boolean isIdCardNo(String str) {
		if (str == null || !ID_CARD.matcher(str).matches())
			return false;
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += (str.charAt(i) - '0') * ID_WEIGHTS[i];
		// The weighted sum of the first 17 digits modulo 11 picks the expected check character.
		// For example, remainder 0 expects '1' and remainder 2 expects 'X'. The last character is
		// upper-cased, so 'x' also matches.
		return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(str.charAt(17));
	}

	/**
	 * 16-19位数字的银行卡号
	 */
	public static boolean isBankCardNo(String str) {
		return str != null && BANK_CARD.matcher(str).matches();
	}

	/**
	 * 至少两个汉字的姓名，少数民族姓名可用“·”分隔
	 */
	public static boolean isChineseFullName(String str) {
		// The length check also rejects a single character that the pattern alone would accept.
		return str != null && str.length() >= 2 && CHINESE_NAME.matcher(str).matches();
	}

	/**
	 * 大于0、最多两位小数的金额
	 */
	public static boolean isMoney(String str) {
		return str != null && MONEY.matcher(str).matches() && Double.parseDouble(str) > 0;
	}

	public static boolean isUrl(String str) {
		return str != null && URL.matcher(str).matches();
	}

	/**
	 * 密码不能过于简单：全部相同(如111111)或连续递增、递减(如123456、654321、abcdef)的不合格
	 */
	public static boolean isValidPassword(String str) {
		if (str == null)
			return false;
		boolean same = true, up = true, down = true;
		// Example: "123456" has every step equal to +1, so up stays true and it is rejected.
		// "112233" mixes steps and passes. Strings of length 0 or 1 leave all three flags true and
		// are rejected.
		for (int i = 1; i < str.length(); i++) {
			int d = str.charAt(i) - str.charAt(i - 1);
			same &= d == 0;
			up &= d == 1;
			down &= d == -1;
		}
		return !(same || up || down);
	}

	/**
	 * 整数且在min到max之间(含两端)
	 */
	public static boolean IsRangeNumber(String str, int min, int max) {
		try {
			// parseInt throws NumberFormatException for null, blanks or surrounding spaces, so
			// each of those returns false.
			int n = Integer.parseInt(str);
			return n >= min && n <= max;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
