/*
 * Holds one place entry, with its id, category, name, keywords, link, coordinates and address, all
 * kept as Strings behind getters and setters.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * changing fields changes that id.
 */
public class Sciens implements Serializable{
	
	private String eId;
	
	private String catid;
	
	private String eName;
	
	private String keywords;

	private String url;
	
	/**
	 * Longitude and latitude are kept as text, so callers must parse them before doing any
	 * arithmetic.
	 */
	private String lonngitude;
	
	private String latidude;
	
	/**
	 * This field is capitalised, so setAddress assigns it without this, because the parameter name
	 * differs only in case.
	 */
	private String Address;

	public String geteId() {
		return eId;
	}

	public void seteId(String eId) {
		this.eId = eId;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String geteName() {
		return eName;
	}

	public void seteName(String eName) {
		this.eName = eName;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLonngitude() {
		return lonngitude;
	}

	public void setLonngitude(String lonngitude) {
		this.lonngitude = lonngitude;
	}

	public String getLatidude() {
		return latidude;
	}

	public void setLatidude(String latidude) {
		this.latidude = latidude;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}
}
