/*
 * Price query payload of product id and feature; both start empty and the class offers getters
 * only.
 */
package cn.solderix.android.bjly.model;

/**
 * 价格查询报文体
 */
public class XmlPriceBody {
	private String productId = "";
	private String feature = "";

	public String getProductId() {
		return productId;
	}

	public String getFeature() {
		return feature;
	}
}
