/*
 * Extends Resource with a sight's full detail fields, so it also carries resourceId, popularity
 * and price_rise and can be sorted with Resource's comparators.
 */
package cn.solderix.android.bjly.model;

import java.io.Serializable;

public class SightDetail extends Resource implements Serializable {

	public int sId;
	public String sUrl;
	public String sTitle;
	public String sPhone;
	public String sAddress;
	public String sImpression;
	public String sGoodTime;
	public String sContent;
	public String Tprice;
	public String sTicket;
	public String sTsOther;
	
	public String sTs1Title;
	public String sTs1Cont;
	
	public String sTs2Title;
	public String sTs2Cont;
	
	public String sTs3Title;
	public String sTs3Cont;
	
	public String sOpenTime;
	public String sPlayTime;
	
	public String sCommentCount;
	public String signCount;
	
	public String sLiuliang;
	public String sComfort;
	
	/**
	 * These coordinates are doubles, unlike the String coordinates in Sight.
	 */
	public double Latitude;
	public double Longitude;

	
}
