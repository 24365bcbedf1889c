/*
 * Serializable bean of six agency strings: name, region, license number, telephone, website and
 * url. Each has a plain getter and setter that store and return the value unchanged, with no
 * validation.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class Agent implements Serializable{
	/**
	 * Every field stays null until its setter is called.
	 */
	private String agencyName;
	private String region;
	private String licenseNumber;
	private String agencyTel;
	private String website;
	private String url;
	
	public String getAgencyName() {
		return agencyName;
	}
	public void setAgencyName(String agencyName) {
		this.agencyName = agencyName;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getLicenseNumber() {
		return licenseNumber;
	}
	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}
	public String getAgencyTel() {
		return agencyTel;
	}
	public void setAgencyTel(String agencyTel) {
		this.agencyTel = agencyTel;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}	
}
