/*
 * Builds one UserAssetsInfo from an assets response. Header fields come from the first user
 * element, and every detail element under root becomes a detail object whose class depends on the
 * header's infoType. The header must be parsed before the details, because infoType decides which
 * tags are read and which class is created. Money fields pass through String2Float, which divides
 * by 100, while getCyb and useCyb go through Integer2Float and keep whole units. The finished
 * object is appended to the inherited mData collection.
 */
package cn.solderix.android.bjly.protocol.xml;

import android.util.Log;

import cn.solderix.android.bjly.model.xml.UserAssetsInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetAssetsXmlParser extends XmlParser {
	private static final String TAG = "GetAssetsXmlParser";

	private static final String NODE_USER = "user";
	private static final String NODE_DETAIL = "detail";

	@Override
	protected void parseBody(Element root) {
		// Created before the check but added to mData only when a user element exists; otherwise
		// the call adds nothing.
		UserAssetsInfo assetsInfo = new UserAssetsInfo();
		NodeList baseInfoList = root.getElementsByTagName(NODE_USER);
		if (baseInfoList.getLength() > 0) {
			Node baseInfo = baseInfoList.item(0);
			UserAssetsInfo.BaseInfo assetsBaseInfo = new UserAssetsInfo.BaseInfo();
			for (Node childNode = baseInfo.getFirstChild(); childNode != null; childNode = childNode
					.getNextSibling()) {
				String itemName = childNode.getNodeName();
				String itemValue = childNode.getTextContent();
				// userId, total and isPage are stored as raw text; only infoType is converted.
				if (itemName.equals("userId")) {
					assetsBaseInfo.userId = itemValue;
				} else if (itemName.equals("total")) {
					assetsBaseInfo.total = itemValue;
				} else if (itemName.equals("isPage")) {
					assetsBaseInfo.isPage = itemValue;
				} else if (itemName.equals("infoType")) {
					try {
						int infoType = Integer.valueOf(itemValue);
						assetsBaseInfo.infoType = infoType;
					} catch (NumberFormatException e) {
						Log.i(TAG, "[GetAssetsXmlParser] infoType invalid: "
								+ itemValue);
					}
				}
			}

			assetsInfo.mBaseInfo = assetsBaseInfo;
			// Searched from root, not from the user element, so detail elements anywhere in the
			// document are collected in document order.
			NodeList detailList = root.getElementsByTagName(NODE_DETAIL);
			if (detailList != null) {
				// Values 1 to 5 choose the detail class. Any other infoType adds no details, but
				// the header-only UserAssetsInfo is still stored.
				switch (assetsBaseInfo.infoType) {
				case 1:
					int len = detailList.getLength();
					for (int i = 0; i < len; i++) {
						Node detailNode = detailList.item(i);
						// Cases 1 and 3 read the same tags (chgTime, chgType, chgMoney, useMoney,
						// desc) but build different classes: ZHYEDetail here and CYKDetail in case
						// 3.
						UserAssetsInfo.ZHYEDetail detail = new UserAssetsInfo.ZHYEDetail();
						for (Node childNode = detailNode.getFirstChild(); childNode != null; childNode = childNode
								.getNextSibling()) {
							String itemName = childNode.getNodeName();
							String itemValue = childNode.getTextContent();
							if (itemName.equals("chgTime")) {
								detail.chgTime = itemValue;
							} else if (itemName.equals("chgType")) {
								detail.chgType = itemValue;
							} else if (itemName.equals("chgMoney")) {
								// Amount text is divided by 100: "1550" becomes 15.5, and
								// unparseable text becomes 0.
								detail.chgMoney = String2Float(itemValue);
							} else if (itemName.equals("useMoney")) {
								detail.useMoney = String2Float(itemValue);
							} else if (itemName.equals("desc")) {
								detail.desc = itemValue;
							}
						}

						// Each detail is appended to the shared mAssetsDetailList, so the list
						// holds one entry per detail element, in document order.
						assetsInfo.mAssetsDetailList.add(detail);
					}

					break;
				case 2:
					len = detailList.getLength();
					for (int i = 0; i < len; i++) {
						Node detailNode = detailList.item(i);
						UserAssetsInfo.CYBDetail detail = new UserAssetsInfo.CYBDetail();
						for (Node childNode = detailNode.getFirstChild(); childNode != null; childNode = childNode
								.getNextSibling()) {
							String itemName = childNode.getNodeName();
							String itemValue = childNode.getTextContent();
							if (itemName.equals("chgDate")) {
								detail.chgDate = itemValue;
							} else if (itemName.equals("getCyb")) {
								// Parsed as a whole integer with no scaling: "30" stays 30, and
								// bad text gives 0.
								detail.getCyb = Integer2Float(itemValue);
							} else if (itemName.equals("useCyb")) {
								detail.useCyb = Integer2Float(itemValue);
							} else if (itemName.equals("desc")) {
								detail.desc = itemValue;
							}
						}

						assetsInfo.mAssetsDetailList.add(detail);
					}
					break;
				case 3:
					len = detailList.getLength();
					for (int i = 0; i < len; i++) {
						Node detailNode = detailList.item(i);
						UserAssetsInfo.CYKDetail detail = new UserAssetsInfo.CYKDetail();
						for (Node childNode = detailNode.getFirstChild(); childNode != null; childNode = childNode
								.getNextSibling()) {
							String itemName = childNode.getNodeName();
							String itemValue = childNode.getTextContent();
							if (itemName.equals("chgTime")) {
								detail.chgTime = itemValue;
							} else if (itemName.equals("chgType")) {
								detail.chgType = itemValue;
							} else if (itemName.equals("chgMoney")) {
								detail.chgMoney = String2Float(itemValue);
							} else if (itemName.equals("useMoney")) {
								detail.useMoney = String2Float(itemValue);
							} else if (itemName.equals("desc")) {
								detail.desc = itemValue;
							}
						}

						assetsInfo.mAssetsDetailList.add(detail);
					}
					break;
				case 4:
					len = detailList.getLength();
					for (int i = 0; i < len; i++) {
						Node detailNode = detailList.item(i);
						// Case 4 reads only the bonus tags. Case 5 below reads the same base set
						// plus usage fields such as useOrderSn, useTime and orderTotal.
						UserAssetsInfo.BonusListDetail detail = new UserAssetsInfo.BonusListDetail();
						for (Node childNode = detailNode.getFirstChild(); childNode != null; childNode = childNode
								.getNextSibling()) {
							String itemName = childNode.getNodeName();
							String itemValue = childNode.getTextContent();
							if (itemName.equals("bonusID")) {
								detail.bonusID = itemValue;
							} else if (itemName.equals("sendTime")) {
								detail.sendTime = itemValue;
							} else if (itemName.equals("endTime")) {
								detail.endTime = itemValue;
							} else if (itemName.equals("oriMoney")) {
								detail.oriMoney = String2Float(itemValue);
							} else if (itemName.equals("remMoney")) {
								detail.remMoney = String2Float(itemValue);
							} else if (itemName.equals("status")) {
								detail.status = itemValue;
							}
						}

						assetsInfo.mAssetsDetailList.add(detail);
					}
					break;
				case 5:
					len = detailList.getLength();
					for (int i = 0; i < len; i++) {
						Node detailNode = detailList.item(i);
						UserAssetsInfo.BonusDetail detail = new UserAssetsInfo.BonusDetail();
						for (Node childNode = detailNode.getFirstChild(); childNode != null; childNode = childNode
								.getNextSibling()) {
							String itemName = childNode.getNodeName();
							String itemValue = childNode.getTextContent();
							if (itemName.equals("bonusID")) {
								detail.bonusID = itemValue;
							} else if (itemName.equals("sendTime")) {
								detail.sendTime = itemValue;
							} else if (itemName.equals("endTime")) {
								detail.endTime = itemValue;
							} else if (itemName.equals("oriMoney")) {
								detail.oriMoney = String2Float(itemValue);
							} else if (itemName.equals("remMoney")) {
								detail.remMoney = String2Float(itemValue);
							} else if (itemName.equals("status")) {
								detail.status = itemValue;
							} else if (itemName.equals("useDesc")) {
								detail.useDesc = itemValue;
							} else if (itemName.equals("useOrderSn")) {
								detail.useOrderSn = itemValue;
							} else if (itemName.equals("useTime")) {
								detail.useTime = itemValue;
							} else if (itemName.equals("orderTotal")) {
								detail.orderTotal = String2Float(itemValue);
							} else if (itemName.equals("useMoney")) {
								detail.useMoney = String2Float(itemValue);
							}
						}

						assetsInfo.mAssetsDetailList.add(detail);
					}
					break;
				}
			}

			mData.add(assetsInfo);
		}
	}

	/**
	 * Parses a decimal string and divides it by 100 in the finally block, so the division also
	 * runs after a parse failure: "1234" gives 12.34 and "abc" gives 0/100 = 0. Format errors are
	 * logged, not thrown.
	 */
	private float String2Float(String value) {
		float retValue = 0;
		try {
			retValue = Float.valueOf(value);
		} catch (NumberFormatException e) {
			retValue = 0;
			Log.i(TAG, "[String2Float] exception=" + e);
		} finally {
			retValue /= 100;
		}
		return retValue;
	}

	/**
	 * Returns the integer value of the text, or 0 with a log line when it is not a valid integer.
	 * No scaling is applied, so "250" returns 250.
	 */
	private int Integer2Float(String value) {
		int retValue = 0;
		try {
			retValue = Integer.valueOf(value);
		} catch (NumberFormatException e) {
			retValue = 0;
			Log.i(TAG, "[Integer2Float] exception=" + e);
		}
		return retValue;
	}
}
