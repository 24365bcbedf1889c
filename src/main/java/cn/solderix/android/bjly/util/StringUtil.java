/*
 * Blank-text checks for strings and two-digit zero padding for numbers.
 */
package cn.solderix.android.bjly.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/** null、空串及解析时由 null 转成的 "null" 都视为空 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** 补足两位，如 3 -> "03" */
	public static String format(int n) {
		// Pads only up to two digits: 7 becomes "07", while 123 stays "123".
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
