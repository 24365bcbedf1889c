/*
 * Holds the payment figures for one order: totals, account balances, limits and messages. Every
 * field starts as an empty string and changes only through its setter.
 */
package cn.solderix.android.bjly.model;

/**
 * 订单支付信息
 */
public class FlightBookingModel2 {
	/**
	 * Amounts and limits are kept as text with no parsing here, so any arithmetic needs the reader
	 * to convert them first.
	 */
	private String code = "";
	private String totalMoney = "";
	private String allTotalMoney = "";
	private String webAccount = "";
	private String xlbAccount = "";
	private String xlbLimit = "";
	private String webAccountLimit = "";
	private String goldLimit = "";
	private String silverLimit = "";
	private String flightOrgin = "";
	private String promotionMessage = "";
	private String payMessage = "";

	public void setCode(String code) {
		this.code = code;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public void setAllTotalMoney(String allTotalMoney) {
		this.allTotalMoney = allTotalMoney;
	}

	public void setWebAccount(String webAccount) {
		this.webAccount = webAccount;
	}

	public void setXlbAccount(String xlbAccount) {
		this.xlbAccount = xlbAccount;
	}

	public void setXlbLimit(String xlbLimit) {
		this.xlbLimit = xlbLimit;
	}

	public void setWebAccountLimit(String webAccountLimit) {
		this.webAccountLimit = webAccountLimit;
	}

	public void setGoldLimit(String goldLimit) {
		this.goldLimit = goldLimit;
	}

	public void setSilverLimit(String silverLimit) {
		this.silverLimit = silverLimit;
	}

	public void setFlightOrgin(String flightOrgin) {
		this.flightOrgin = flightOrgin;
	}

	public void setPromotionMessage(String promotionMessage) {
		this.promotionMessage = promotionMessage;
	}

	public void setPayMessage(String payMessage) {
		this.payMessage = payMessage;
	}
}
