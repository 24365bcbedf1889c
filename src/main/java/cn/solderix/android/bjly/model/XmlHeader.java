/*
 * Serializable request header of partner code, proxy id, timestamp and message id, each an empty
 * string until set.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

/**
 * 请求报文头
 */
public class XmlHeader implements Serializable {
	private static final long serialVersionUID = 1L;
	private String partnerCode = "";
	private String proxyId = "";
	private String timeStamp = "";
	/**
	 * messageId has a setter but no getter in this class, so it is write-only through these
	 * methods.
	 */
	private String messageId = "";

	public String getPartnerCode() {
		return partnerCode;
	}

	public void setPartnerCode(String partnerCode) {
		this.partnerCode = partnerCode;
	}

	public String getProxyId() {
		return proxyId;
	}

	public void setProxyId(String proxyId) {
		this.proxyId = proxyId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
