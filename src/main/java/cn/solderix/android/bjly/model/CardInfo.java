/*
 * Plain holder for one saved card with its certificate type and number. All four fields start as
 * empty strings, so the getters return "" rather than null unless a setter stores null.
 */
package cn.solderix.android.bjly.model;

/**
 * 证件信息（本地保存）
 */
public class CardInfo {
	private String cardTitle = "";
	private String cardNo = "";
	private String certType = "";
	private String certNo = "";

	public String getCardTitle() {
		return cardTitle;
	}

	public void setCardTitle(String cardTitle) {
		this.cardTitle = cardTitle;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCertType() {
		return certType;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}

	public String getCertNo() {
		return certNo;
	}

	public void setCertNo(String certNo) {
		this.certNo = certNo;
	}
}
