/*
 * Order-status query payload of order id, mobile and feature, each empty by default and exposed
 * through getters only.
 */
package cn.solderix.android.bjly.model;

/**
 * 订单状态查询报文体
 */
public class XmlStatusBody {
	private String orderId = "";
	private String mobile = "";
	private String feature = "";

	public String getOrderId() {
		return orderId;
	}

	public String getMobile() {
		return mobile;
	}

	public String getFeature() {
		return feature;
	}
}
