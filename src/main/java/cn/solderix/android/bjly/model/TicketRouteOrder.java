/*
 * Holds one order summary, with its product name, type code, time, amount, status code and order
 * number, as private fields with getters and setters.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class TicketRouteOrder implements Serializable {

	private String productName;
	/**
	 * Type and status are plain int codes, and no constants in this class define their values.
	 */
	private int orderType;
	/**
	 * Stored as a long exactly as given; no unit or epoch is enforced here.
	 */
	private long orderTime;
	/**
	 * A float, so sums over many orders can pick up rounding error.
	 */
	private float orderAmount;
	private int orderStatus;
	private String orderSN;

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductName() {
		return productName;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getOrderType() {
		return orderType;
	}
	
	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
	
	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderTime(long orderTime) {
		this.orderTime = orderTime;
	}

	public long getOrderTime() {
		return orderTime;
	}

	public void setOrderAmount(float orderAmount) {
		this.orderAmount = orderAmount;
	}

	public float getOrderAmount() {
		return orderAmount;
	}

	public void setOrderSN(String orderSN) {
		this.orderSN = orderSN;
	}

	public String getOrderSN() {
		return orderSN;
	}

}
