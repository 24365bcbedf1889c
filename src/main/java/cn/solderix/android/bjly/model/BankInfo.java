/*
 * Plain holder for one saved bank entry. Every field starts as an empty string, so the getters
 * return "" rather than null unless a setter was given null.
 */
package cn.solderix.android.bjly.model;

/**
 * 银行信息（本地保存）
 */
public class BankInfo {
	private String type = "";
	private String title = "";
	private String desc = "";
	private String phone = "";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
