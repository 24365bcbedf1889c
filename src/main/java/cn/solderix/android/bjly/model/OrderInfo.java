/*
 * Holds a locally saved order's fields as strings, each starting as an empty string rather than
 * null, and exposes setters only.
 */
package cn.solderix.android.bjly.model;

/**
 * 本地保存的订单信息
 */
public class OrderInfo {
	private String orderId = "";
	private String code = "";
	private String type = "";
	private String sts = "";
	private String createTime = "";
	private String totalMoney = "";
	private String depDate = "";
	private String depAirportCode = "";
	private String arrAirportCode = "";
	/**
	 * The field and its setter both keep the flightOrgin spelling, so any name-based mapping must
	 * use it exactly as written.
	 */
	private String flightOrgin = "";

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSts(String sts) {
		this.sts = sts;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public void setDepDate(String depDate) {
		this.depDate = depDate;
	}

	public void setDepAirportCode(String depAirportCode) {
		this.depAirportCode = depAirportCode;
	}

	public void setArrAirportCode(String arrAirportCode) {
		this.arrAirportCode = arrAirportCode;
	}

	public void setFlightOrgin(String flightOrgin) {
		this.flightOrgin = flightOrgin;
	}
}
