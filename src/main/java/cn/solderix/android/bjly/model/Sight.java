/*
 * Summarises one sight for list display, holding its id, title, impression, tag, counts, link,
 * coordinates, address, distance and best time as public fields, most with matching accessors.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class Sight implements Serializable {

	public int sId;

	public String sTitle;

	public String sImpression;

	public String sTag;

	/**
	 * Both counts are Strings, so they need parsing before any numeric use.
	 */
	public String sCommentCount;
	
	public String signCount;

	public String sUrl;

	/**
	 * The coordinates are stored as text, under the field names logintude and latitude that the
	 * accessors also use.
	 */
	public String logintude;
	
	public String latitude;
	
	public String sAddress;
	
	/**
	 * Stored as text exactly as received; nothing in this class computes it from the coordinates.
	 */
	public String sDistance;
	
	/**
	 * Has no accessor pair; read and write it through the public field.
	 */
	public String sBesttime;
	
	public int getsId() {
		return sId;
	}

	public void setsId(int sId) {
		this.sId = sId;
	}

	public String getsTitle() {
		return sTitle;
	}

	public void setsTitle(String sTitle) {
		this.sTitle = sTitle;
	}

	public String getsImpression() {
		return sImpression;
	}

	public void setsImpression(String sImpression) {
		this.sImpression = sImpression;
	}

	public String getsTag() {
		return sTag;
	}

	public void setsTag(String sTag) {
		this.sTag = sTag;
	}

	public String getsCommentCount() {
		return sCommentCount;
	}

	public void setsCommentCount(String sCommentCount) {
		this.sCommentCount = sCommentCount;
	}

	public String getSignCount() {
		return signCount;
	}

	public void setSignCount(String signCount) {
		this.signCount = signCount;
	}
	
	public String getsUrl() {
		return sUrl;
	}

	public void setsUrl(String sUrl) {
		this.sUrl = sUrl;
	}

	public String getLogintude() {
		return logintude;
	}

	public void setLogintude(String logintude) {
		this.logintude = logintude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * getAddress and setAddress map to sAddress and drop the s prefix that the other accessors
	 * keep.
	 */
	public String getAddress() {
		return sAddress;
	}

	public void setAddress(String address) {
		this.sAddress = address;
	}

	public String getsDistance() {
		return sDistance;
	}

	public void setsDistance(String sDistance) {
		this.sDistance = sDistance;
	}
	
}
