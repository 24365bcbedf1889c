/*
 * Carries one push notice, with its id, text, link, type, flight number, display flag and timing,
 * as private fields with plain accessors, and can copy itself through clone.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class PushNotice implements Serializable,Cloneable {

	private static final long serialVersionUID = 1L;
	private String flightNum;
	private String noticeId;
	/**
	 * Held as a String rather than a boolean; getShown and setShown map to this capitalised field.
	 */
	private String Shown;
	private String noticeText;
	private String noticeUrl;
	private long pushTime;
	private String type;
	private String lastNoticeTime;	//云端信息最后更新时间
	

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getNoticeText() {
		return noticeText;
	}

	public void setNoticeText(String noticeText) {
		this.noticeText = noticeText;
	}

	public long getPushTime() {
		return pushTime;
	}

	public void setPushTime(long pushTime) {
		this.pushTime = pushTime;
	}

	public String getFlightNum() {
		return flightNum;
	}

	public void setFlightNum(String flightNum) {
		this.flightNum = flightNum;
	}

	public String getShown() {
		return Shown;
	}

	public void setShown(String shown) {
		Shown = shown;
	}
	
	public String getLastNoticeTime() {
		return lastNoticeTime;
	}

	public void setLastNoticeTime(String lastNoticeTime) {
		this.lastNoticeTime = lastNoticeTime;
	}

	/**
	 * Builds the copy with new PushNotice() and field-by-field assignment instead of super.clone,
	 * so it never throws the declared CloneNotSupportedException. String fields end up shared
	 * between the original and the copy.
	 */
	public Object clone() throws CloneNotSupportedException 
	{
		PushNotice notice = new PushNotice();
		notice.flightNum=flightNum;
		notice.noticeId=noticeId;
		notice.noticeText=noticeText;
		notice.pushTime=pushTime;
		notice.Shown=Shown;
		notice.lastNoticeTime = lastNoticeTime;
		return notice;
	}
}
