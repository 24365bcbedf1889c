/*
 * Holds a list of brief promotion package records and renders the whole list as XML-like text.
 * Each entry contributes its own package block inside the packages tags.
 */
package cn.solderix.android.bjly.model.xml;

import java.io.Serializable;
import java.util.ArrayList;

public class PromotionPackageList implements Serializable {
	
	 public ArrayList<PromotionBriefInfo> mPromotionBriefInfoList = new ArrayList<PromotionBriefInfo>();
	 
	 
	 /**
	  * With an empty list, the result is the opening and closing packages tags with nothing
	  * between them. Otherwise each entry's block begins with a newline, so the first block starts
	  * on the line after the opening tag.
	  */
	 public String toString() {
 		StringBuffer buf = new StringBuffer();
		buf.append("<packages>");
		for (PromotionBriefInfo info : mPromotionBriefInfoList) {
			buf.append(info.toString());
		}
		buf.append("</packages>");
		return buf.toString();
	 }


    public static class PromotionBriefInfo implements Serializable {
            public String packageId;
            public String packageName;
            public String onSaleTime;
            public String imgUrl;
            public int status;
            public float salesPrice;

            
            /**
             * Writes all six fields, one per tab-indented line. A null field prints as null,
             * status 2 prints as 2, and a salesPrice of 30 prints as 30.0.
             */
            public String toString() {
            	String _packageId  = "\t<packageId>"+this.packageId+"</packageId>\n";
            	String _packageName  = "\t<packageName>"+this.packageName+"</packageName>\n";
            	String _onSaleTime = "\t<onSaleTime>"+this.onSaleTime+"</onSaleTime>\n";
            	String _onPicPath  = "\t<imgUrl>"+this.imgUrl+"</imgUrl>\n";
            	String _salesPrice  = "\t<salesPrice>"+this.salesPrice+"</salesPrice>\n";
            	String _status  = "\t<status>"+this.status+"</status>\n";
                return "\n<package> \n" + _packageId + _packageName + _onSaleTime + _onPicPath + _salesPrice + _status + "</package> \n" ;
            }
    }
}
