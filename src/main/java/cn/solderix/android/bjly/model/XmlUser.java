/*
 * Serializable account and contact details attached to an order: account name and id, person name,
 * mobile, sex, address and ID card number. XmlOrderBody and XmlAccommodationBody each create one
 * by default.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

/**
 * 订单中的用户信息，未设置的字段为空串
 */
public class XmlUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private String accountName = "";
	private String accountID = "";
	private String name = "";
	private String mobile = "";
	/**
	 * sex is free text, and no setter checks format, so mobile and ID card values are also stored
	 * exactly as passed.
	 */
	private String sex = "";
	private String address = "";
	private String idCard = "";

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
}
