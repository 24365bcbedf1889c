/*
 * Sight check-in payload whose sid and feature start empty and are readable only through getters.
 */
package cn.solderix.android.bjly.model;

/**
 * 景点签到报文体
 */
public class XmlSightSignBody {
	private String sid = "";
	private String feature = "";

	public String getSid() {
		return sid;
	}

	public String getFeature() {
		return feature;
	}
}
