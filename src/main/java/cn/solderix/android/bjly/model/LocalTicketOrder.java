/*
 * Serializable record of a ticket order kept on the phone, with every value, including prices,
 * count and time, held as a string behind plain getters and setters. Any numeric use of
 * totalPrice, count or settlementPrice needs the caller to parse the text.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

/**
 * 手机上保存的门票订单，orderStatus "0" 为未付款
 */
public class LocalTicketOrder implements Serializable {
	/**
	 * Fixed at 1 so serialized copies keep loading after compatible field changes; changing it
	 * makes older serialized orders unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Unlike the request bodies, these fields have no default, so any value not set stays null.
	 */
	private String localId;
	private String serverId;
	private String totalPrice;
	private String orderTime;
	private String orderStatus;
	private String orderSn;
	private String mobile;
	private String productId;
	private String count;
	private String settlementPrice;

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getSettlementPrice() {
		return settlementPrice;
	}

	public void setSettlementPrice(String settlementPrice) {
		this.settlementPrice = settlementPrice;
	}
}
