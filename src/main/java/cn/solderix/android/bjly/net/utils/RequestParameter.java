/*
 * Serializable name and value pair with no setters; HttpManager.encode URL-encodes both and sends
 * a null value as an empty string.
 */
package cn.solderix.android.bjly.net.utils;

import java.io.Serializable;

/**
 * 请求参数
 */
public class RequestParameter implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String value;

	public RequestParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
