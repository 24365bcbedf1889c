/*
 * Checks input against regular expressions that must match the whole string.
 */
package cn.solderix.android.bjly.util;

/**
 * 输入校验
 */
public class ValidateUtil {

	/** 11位大陆手机号 */
	public static boolean isMobile(String mobile) {
		// String.matches tests the entire text, so eleven valid digits followed by a space fail.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/** 2到10个汉字，可含间隔号 */
	public static boolean isChineseName(String name) {
		// The first character must be an ideograph, so a name cannot start with the dot.
		return name != null && name.matches("[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5·]{1,9}");
	}
}
