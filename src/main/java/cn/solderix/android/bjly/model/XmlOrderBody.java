/*
 * Serializable order-submission payload: product, quantity, settlement price, payment type,
 * validity and entry dates, coupon and balance use, order and activity identifiers, and a nested
 * XmlUser. Every value is text, and XmlShoppingCartBody extends this class with cart fields.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

/**
 * 订单提交报文体，未设置的字段为空串，余额抵扣标志默认为0
 */
public class XmlOrderBody implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderId = "";
	/**
	 * agentOrderId has a getter but no setter, so it stays the empty string it starts with.
	 */
	private String agentOrderId = "";
	private String count = "";
	private String settlementPrice = "";
	private String isSendSms = "";
	private String productId = "";
	private String payType = "";
	/**
	 * validTimeBegin and validTimeEnd likewise have getters only and keep their empty-string start
	 * values.
	 */
	private String validTimeBegin = "";
	private String validTimeEnd = "";
	private String inDate = "";
	private String bonusId = "";
	/**
	 * useCardMoney and useUserMoney are strings, not numbers; a caller passes text, and any
	 * parsing is left to whatever reads them.
	 */
	private String useCardMoney = "0";
	private String useUserMoney = "0";
	private String feature = "";
	private String orderType = "";
	private String activityId = "";
	private String phoneId = "";
	/**
	 * The default XmlUser is created per instance; setXmlUser swaps in the caller's object itself
	 * and accepts null, after which getXmlUser returns null.
	 */
	private XmlUser xmlUser = new XmlUser();

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAgentOrderId() {
		return agentOrderId;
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

	public String getIsSendSms() {
		return isSendSms;
	}

	public void setIsSendSms(String isSendSms) {
		this.isSendSms = isSendSms;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getValidTimeBegin() {
		return validTimeBegin;
	}

	public String getValidTimeEnd() {
		return validTimeEnd;
	}

	public String getInDate() {
		return inDate;
	}

	public void setInDate(String inDate) {
		this.inDate = inDate;
	}

	public String getBonusId() {
		return bonusId;
	}

	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
	}

	public String getUseCardMoney() {
		return useCardMoney;
	}

	public void setUseCardMoney(String useCardMoney) {
		this.useCardMoney = useCardMoney;
	}

	public String getUseUserMoney() {
		return useUserMoney;
	}

	public void setUseUserMoney(String useUserMoney) {
		this.useUserMoney = useUserMoney;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	public XmlUser getXmlUser() {
		return xmlUser;
	}

	public void setXmlUser(XmlUser xmlUser) {
		this.xmlUser = xmlUser;
	}
}
