/*
 * Parses a promotion package response into one PromotionPackageInfo, which is added to mData. The
 * first packageInfo element fills a PackageInfo. Every product element fills a ProductInfo
 * appended to mProductInfoList. Most numeric fields go through the two private helpers, which log
 * a bad value and return 0 instead of throwing. The status field is parsed directly and throws on
 * non-numeric text.
 */
package cn.solderix.android.bjly.protocol.xml;

import android.util.Log;

import cn.solderix.android.bjly.model.xml.PromotionPackageInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class promotionPackageInfoXmlParser extends XmlParser {
	private static final String TAG = "promotionPackageInfoXmlParser";
	
	private static final String NODE_PACKAGE = "packageInfo";
	private static final String NODE_PRODUCT = "product";
	
	@Override 
	protected void parseBody(Element body) {
		PromotionPackageInfo promotionPackageInfo = new PromotionPackageInfo();
		
		NodeList packageList = body.getElementsByTagName(NODE_PACKAGE);
		// Without a packageInfo element, mPacakgeInfo keeps the model default.
		if (packageList.getLength() > 0) {
			Node node = packageList.item(0);
			PromotionPackageInfo.PackageInfo packageInfo = new PromotionPackageInfo.PackageInfo();
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
				String tag = n.getNodeName();
				String value = n.getTextContent();
			
				if (tag.equals("packageId")) {
					packageInfo.packageId = value;
				}
				else if (tag.equals("packageName")) {
					packageInfo.packageName = value;
				}
				else if (tag.equals("onSaleTime")) {
					packageInfo.onSaleTime = value;
				}
				else if (tag.equals("limitNumber")) {
					// A non-numeric limit becomes 0 rather than failing the whole parse.
					packageInfo.limitNumber = Integer2Float(value);
				}
				else if (tag.equals("stockNumber")) {
					packageInfo.stockNumber = Integer2Float(value);
				}
				else if (tag.equals("packageDesc")) {
					packageInfo.packageDesc = value;
				}
				else if (tag.equals("packagePrice")) {
					// Goes through String2Float, so "5990" becomes 59.9f.
					packageInfo.packagePrice = String2Float(value);
				}
				else if (tag.equals("imgUrl")) {
					packageInfo.imgUrl = value;
				}
				else if (tag.equals("status")) {
					// Parsed without a helper, so non-numeric text throws NumberFormatException
					// out of parse.
					packageInfo.status = Integer.valueOf(value);
				}
			}
			
			promotionPackageInfo.mPacakgeInfo = packageInfo;
		}
		
		// Searches the whole body, so any product element nested inside packageInfo is collected
		// here as well.
		NodeList productNodeList = body.getElementsByTagName(NODE_PRODUCT);
		int size = productNodeList.getLength();
		for (int i = 0; i < size; ++i) {
			Node node = productNodeList.item(i);
			
			PromotionPackageInfo.ProductInfo productInfo = new PromotionPackageInfo.ProductInfo();
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
				String tag = n.getNodeName();
				String value = n.getTextContent();
			
				if (tag.equals("productName")) {
					productInfo.productName = value;
				}
				else if (tag.equals("salesPrice")) {
					productInfo.salesPrice = String2Float(value);
				}
				else if (tag.equals("productNumber")) {
					productInfo.productNumber = Integer2Float(value);
				}
				else if (tag.equals("ticketTime")) {
					productInfo.ticketTime = value;
				}
			}	//inner for
			
			// Appended even if no child matched, so the list holds one entry per product element
			// in document order.
			promotionPackageInfo.mProductInfoList.add(productInfo);
		}	//for
		
		mData.add(promotionPackageInfo);
	}	//parseBody
	
	/*
	 * 将String类型转换为float类型（主要对于金钱操作，除以100），如果转换中遇到异常，返回0
	 */
	private float String2Float(String value) {
		float retValue = 0.0f;
		
		try {
			// Float.valueOf trims surrounding whitespace, so " 250 " gives 2.5f.
			retValue = Float.valueOf(value) / 100;
		} catch (NumberFormatException e) {
			retValue = 0.0f;
			Log.i(promotionPackageInfoXmlParser.TAG, "[String2Float] exception=" + e);
		}
		
		return retValue;
	}	//String2Float
	
	/**
	 * Returns an int: "3" gives 3, while "3.5" or empty text is logged and gives 0.
	 */
	private int Integer2Float(String value) {
		int retValue = 0;
		
		try {
			retValue = Integer.valueOf(value);
		} catch (NumberFormatException e) {
			Log.i(promotionPackageInfoXmlParser.TAG, "[Integer2Float] exception=" + e);
		}
		
		return retValue;
	}	//Integer2Float
	
}
