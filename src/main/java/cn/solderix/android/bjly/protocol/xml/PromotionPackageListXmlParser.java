/*
 * Parses a promotion package list into one PromotionPackageList, which parseBody appends to the
 * inherited mData list. It reads the isPage flag, then walks the direct children of each package
 * element, copying known fields into a PromotionBriefInfo that it adds to the list. Number fields
 * go through two helpers that log and return 0 instead of throwing, so bad numbers do not stop
 * parsing.
 */
package cn.solderix.android.bjly.protocol.xml;

import android.util.Log;

import cn.solderix.android.bjly.model.xml.PromotionPackageList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PromotionPackageListXmlParser extends XmlParser {
	private final static String TAG = "PromotionPackageListXmlParser";

	private final static String NODE_PACKAGE = "package";
	private final static String NODE_ISPAGE = "isPage";

	public PromotionPackageListXmlParser()
	{
	}

	protected void parseBody(Element root) {

		PromotionPackageList ppl = new PromotionPackageList();

		// 1、取得是否为最后一页
		String tmpStr;
		NodeList isPageRootList = root.getElementsByTagName(NODE_ISPAGE);
		// When there is no isPage element, the inherited isPage value is left as it was instead of
		// being cleared.
		if (isPageRootList.getLength() > 0) {
			Node isPageNode = isPageRootList.item(0);
			tmpStr = isPageNode.getTextContent();
			// Only the exact text "1" gives true; anything else, including " 1" with a space,
			// gives false.
			isPage = (tmpStr != null && tmpStr.equals("1")) ? true : false;
		}

		boolean bEmpty;

		// 2、取得单个套餐信息
		NodeList packageListNodeList = root.getElementsByTagName(NODE_PACKAGE);
		int size = packageListNodeList.getLength();

		for ( int i =0; i <size; i++ ) {
			PromotionPackageList.PromotionBriefInfo pbi = new PromotionPackageList.PromotionBriefInfo();
			Node promotionPackageNode = packageListNodeList.item(i);

			bEmpty = true;

			Node child = promotionPackageNode.getFirstChild();

			while ( child!= null ) {
				// Any child node, even a whitespace text node, marks the package as non-empty;
				// only a package with no child nodes at all is dropped.
				bEmpty = false;

				String itemName = child.getNodeName();
				String itemValue = child.getTextContent();

				if (itemName.equals("packageId")) {
					pbi.packageId = itemValue;
				} else if (itemName.equals("packageName")) {
					pbi.packageName = itemValue;
				} else if (itemName.equals("onSaleTime")) {
					pbi.onSaleTime = itemValue;
				} else if (itemName.equals("imgUrl")) {
					pbi.imgUrl = itemValue;
				} else if (itemName.equals("salesPrice")) {
					pbi.salesPrice = String2Float(itemValue);
				} else if (itemName.equals("status")) {
					pbi.status = Integer2Float(itemValue);
				}

				child = child.getNextSibling();
			}

			if (!bEmpty ) {
				ppl.mPromotionBriefInfoList.add(pbi);
			}
		}

		// Added once per call even when no package was found, so each call gives exactly one mData
		// entry.
		mData.add(ppl);
	}

	/**
	 * Parses a float and divides it by 100, e.g. "2990" gives 29.9; text that is not a number logs
	 * the exception and yields 0.
	 */
	private float String2Float(String str) {

		float rslt = 0;

		try {
			rslt = Float.valueOf(str)/100;
		}
		catch ( NumberFormatException numbFExcp) {
			rslt = 0;
			Log.i ( TAG, "[String2Float] exception=" + numbFExcp );
		}
	
		return rslt;	
	}

	/**
	 * Parses an integer, e.g. "2" gives 2; text that is not an integer logs the exception and
	 * yields 0.
	 */
	private int Integer2Float(String str) {
		int rslt = 0;

		try {
			rslt = Integer.valueOf( str );
		}
		catch ( NumberFormatException nbrFExcp ) {
			rslt = 0;
			Log.i ( TAG, "[Integer2Float] exception=" + nbrFExcp );
		}
		return rslt;
	}
}
