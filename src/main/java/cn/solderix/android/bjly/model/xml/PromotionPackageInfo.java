/*
 * Holds one promotion package, made of its PackageInfo and a list of its products, and renders it
 * as XML-like text. toString wraps PackageInfo.toString and then each product's toString, in list
 * order, inside package tags. The layout of the output therefore comes from the nested classes'
 * own formatting.
 */
package cn.solderix.android.bjly.model.xml;

import java.io.Serializable;
import java.util.ArrayList;

public class PromotionPackageInfo implements Serializable {
	public static final String TAG = "PromotionPackageInfo";
	/**
	 * Within this class, the name ProductInfo refers to the nested class below, not the top-level
	 * ProductInfo of the same package, so this list holds the nested type.
	 */
	public ArrayList<ProductInfo> mProductInfoList = new ArrayList<ProductInfo>();
	public PackageInfo mPacakgeInfo;
	
    /**
     * mPacakgeInfo must be set before this is called: a null value throws NullPointerException at
     * its toString call. An empty product list gives the package block on its own.
     */
    @Override
    public String toString() {
            StringBuilder buffer = new StringBuilder();
            buffer.append("<package> \n");
            buffer.append(mPacakgeInfo.toString());
            for (ProductInfo pInfo : mProductInfoList) {
                    buffer.append(pInfo.toString());
            }
            buffer.append("</package> \n");
            return buffer.toString();
    }


    public static class ProductInfo implements Serializable{
            public String productName;
            public float salesPrice;
            public String feature;
            public int productNumber;
            public String ticketTime;
            /**
             * Writes productName, salesPrice, productNumber and ticketTime; feature is left out. A
             * null name prints as the text null, and a salesPrice of 12.5 prints as 12.5 while 10
             * prints as 10.0.
             */
            public String toString() {
            	String _productName="\t\t<productName>" + productName + "</productName>\n";
            	String _salesPrice="\t\t<salesPrice>" + salesPrice + "</salesPrice>\n";
            	String _productNumber="\t\t<productNumber>" + productNumber + "</productNumber>\n";
            	String _ticketTime="\t\t<ticketTime>" + ticketTime + "</ticketTime>\n";
                return "\n\t<product> \n" + _productName + _salesPrice + _productNumber + _ticketTime + "\t</product> \n" ;
            }
    }


    public static class PackageInfo implements Serializable{
            public String packageDesc;
            public String packageId;
            public String packageName;
            public float packagePrice;
            public String onSaleTime;
            public int limitNumber;
            public String imgUrl;
            public int stockNumber;
            public int status;
            /**
             * Writes seven fields, ending with packageDesc and then packagePrice; imgUrl and
             * status are not included. A limitNumber of 2 prints as 2, and a packagePrice of 99
             * prints as 99.0.
             */
            public String toString() {
            	String _packageId="\t\t<packageId>" + packageId + "</packageId>\n";
            	String _packageName="\t\t<packageName>" + packageName + "</packageName>\n";
            	String _onSaleTime="\t\t<onSaleTime>" + onSaleTime + "</onSaleTime>\n";
            	String _limitNumber="\t\t<limitNumber>" + limitNumber + "</limitNumber>\n";
            	String _stockNumber="\t\t<stockNumber>" + stockNumber + "</stockNumber>\n";
            	String _productDesc="\t\t<packageDesc>" + packageDesc + "</packageDesc>\n";
            	String _productDesc1="\t\t<packagePrice>" + packagePrice + "</packagePrice>\n";
                return "\n\t<packageInfo> \n" + _packageId + _packageName + _onSaleTime + _limitNumber + _stockNumber + _productDesc + _productDesc1 + "\t</packageInfo> \n" ;
            }
    }
}
