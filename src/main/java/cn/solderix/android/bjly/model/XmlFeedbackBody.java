/*
 * Feedback payload of message content plus a contact mobile number and email; none of the getters
 * returns null unless a setter was given null.
 */
package cn.solderix.android.bjly.model;

/**
 * 意见反馈报文体，未设置的字段为空串
 */
public class XmlFeedbackBody {
	private String content = "";
	private String mobile = "";
	private String email = "";

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
