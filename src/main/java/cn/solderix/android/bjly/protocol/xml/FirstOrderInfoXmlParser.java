/*
 * Extracts a user's first-order flag from a response body. Only the first user element under root
 * is read. Its userId and firstOrder children are parsed as integers into one IsFirstOrderInfo,
 * and that object is appended to the inherited mData collection.
 */
package cn.solderix.android.bjly.protocol.xml;

import cn.solderix.android.bjly.model.xml.IsFirstOrderInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FirstOrderInfoXmlParser extends XmlParser {
	private static final String TAG = "ActivitysXmlParser";

	private static final String NODE_USER = "user";
	private static final String NODE_USER_USERID = "userId";
	private static final String NODE_IS_FIRST_ORDER = "firstOrder";
	
	@Override
	protected void parseBody(Element root) {
		NodeList users = root.getElementsByTagName(NODE_USER);
		int size = users.getLength();
		// With no user element nothing is added, so mData is left as it was.
		if ( size > 0 ) {

			Node user = users.item(0);
			IsFirstOrderInfo firstOrderInfo = new IsFirstOrderInfo();
			for (Node xmlUserItem = user.getFirstChild(); xmlUserItem != null; xmlUserItem = xmlUserItem
					.getNextSibling()) {
				String itemName = xmlUserItem.getNodeName();
				String itemValue = xmlUserItem.getTextContent();
				if (itemName.equals(NODE_USER_USERID)) {
					firstOrderInfo.userId = Integer.valueOf(itemValue);
				} else if (itemName.equals(NODE_IS_FIRST_ORDER)) {
					firstOrderInfo.isFirstOrder = Integer.valueOf(itemValue);
				}
			}
			mData.add(firstOrderInfo);
		}
	}
}
