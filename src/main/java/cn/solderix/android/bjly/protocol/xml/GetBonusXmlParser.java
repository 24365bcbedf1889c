/*
 * Parses a bonus response body: parseBody looks up the bonusList elements under root and takes the
 * first one when any exist. Two private helpers convert text. String2Float scales a decimal by
 * 1/100, and Integer2Float parses an integer; each falls back to 0 and logs on bad input.
 */
package cn.solderix.android.bjly.protocol.xml;

import android.util.Log;

import cn.solderix.android.bjly.model.xml.BonusInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetBonusXmlParser extends XmlParser {
	private static final String TAG = "GetBonusXmlParser";

	private static final String NODE_USER = "user";
	private static final String NODE_DETAIL = "detail";

	@Override
	protected void parseBody(Element root) {
		BonusInfo assetsInfo = new BonusInfo();
		NodeList baseInfoList = root.getElementsByTagName("bonusList");
		if (baseInfoList.getLength() > 0) {
			Node baseInfo = baseInfoList.item(0);
		}
	}

	
	/**
	 * The division by 100 sits in finally, so failed input still yields 0, while "500" gives 5.0.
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
