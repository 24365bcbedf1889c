/*
 * Serializable holder for one guide or tour-leader lookup result, so it can be passed in an Intent
 * extra or a Bundle. All fields start as null until their setters are called.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

/**
 * 导游/领队查询结果
 */
public class Guide implements Serializable {
	/**
	 * A fixed version keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String sex;
	private String cardId;
	private String language;
	private String agency;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
