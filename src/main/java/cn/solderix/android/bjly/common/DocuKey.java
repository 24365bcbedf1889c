/*
 * Converts identity-document types between Chinese labels and code strings: setKey lists the
 * labels in display order, typeKey maps a label to its code, and keyType maps the code back.
 */
package cn.solderix.android.bjly.common;

import java.util.HashMap;

/**
 * 证件类型的转换
 */
public final class DocuKey {

	/**
	 * The labels follow codes 0 to 7 and then 9, so no label has code 8.
	 */
	public static final String[] setKey = new String[] { "身份证", "护照", "军官证",
			"港澳通行证", "回乡证", "台胞证", "国际海员证", "外国人永久居留证", "其他" };

	public static final HashMap<String, String> typeKey = new HashMap<String, String>();

	static {
		typeKey.put("身份证", "0");
		typeKey.put("护照", "1");
		typeKey.put("军官证", "2");
		typeKey.put("港澳通行证", "3");
		typeKey.put("回乡证", "4");
		typeKey.put("台胞证", "5");
		typeKey.put("国际海员证", "6");
		typeKey.put("外国人永久居留证", "7");
		typeKey.put("其他", "9");
	}

	public static final HashMap<String, String> keyType = new HashMap<String, String>();

	static {
		keyType.put("0", "身份证");
		keyType.put("1", "护照");
		keyType.put("2", "军官证");
		keyType.put("3", "港澳通行证");
		keyType.put("4", "回乡证");
		keyType.put("5", "台胞证");
		keyType.put("6", "国际海员证");
		keyType.put("7", "外国人永久居留证");
		keyType.put("9", "其他");
	}

	/**
	 * Takes a label, not a code: "护照" gives "1", and any text not in typeKey gives null.
	 */
	public static String getValue(String key) {
		return typeKey.get(key);
	}

	/**
	 * 根据类型查找文字
	 */
	public static String getTypeByKey(String key) {
		return keyType.get(key);
	}

	public static String[] getSetKey() {
		return setKey;
	}

}
