/*
 * Check-in payload with the same shape as XmlSightSignBody: sid and feature, empty by default,
 * getters only.
 */
package cn.solderix.android.bjly.model;

/**
 * 签到报文体
 */
public class XmlSignBody {
	private String sid = "";
	private String feature = "";

	public String getSid() {
		return sid;
	}

	public String getFeature() {
		return feature;
	}
}
