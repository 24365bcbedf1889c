/*
 * Serializable hotel order payload carrying the order, hotel, room, stay dates, payment choice and
 * a nested XmlUser for the guest. Every field starts non-null, so getters return null only after a
 * setter is given null.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

/**
 * 酒店订单报文体，未设置的字段为空串，余额抵扣标志默认为0
 */
public class XmlAccommodationBody implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderId = "";
	private String count = "";
	private String isSendSms = "";
	private String hotelId = "";
	private String roomId = "";
	private String payType = "";
	private String inDate = "";
	private String outDate = "";
	/**
	 * useUserMoney has a getter but no setter here, so it keeps "0" in every instance of this
	 * class.
	 */
	private String useUserMoney = "0";
	/**
	 * Each instance gets its own XmlUser; setXmlUser stores the given object itself rather than a
	 * copy, and accepts null.
	 */
	private XmlUser xmlUser = new XmlUser();

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getIsSendSms() {
		return isSendSms;
	}

	public void setIsSendSms(String isSendSms) {
		this.isSendSms = isSendSms;
	}

	public String getHotelId() {
		return hotelId;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getInDate() {
		return inDate;
	}

	public void setInDate(String inDate) {
		this.inDate = inDate;
	}

	public String getOutDate() {
		return outDate;
	}

	public void setOutDate(String outDate) {
		this.outDate = outDate;
	}

	public String getUseUserMoney() {
		return useUserMoney;
	}

	public XmlUser getXmlUser() {
		return xmlUser;
	}

	public void setXmlUser(XmlUser xmlUser) {
		this.xmlUser = xmlUser;
	}
}
