/*
 * Reads the first user element of an account response into one AccountInfo and appends it to the
 * inherited mData. When no user element exists, nothing is added. The user's children are walked
 * sibling by sibling and matched by name.
 */
package cn.solderix.android.bjly.protocol.xml;

import cn.solderix.android.bjly.model.xml.AccountInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccountInfoXmlParser extends XmlParser {

	private final static String TAG = "ActivitysXmlParser";

	// body

	private static final String NODE_USER = "user";

	private static final String NODE_USER_USERID = "userId";
	private static final String NODE_USER_USERNAME = "userName";
	private static final String NODE_USER_USERMONEY = "userMoney";
	private static final String NODE_USER_COIN = "coin";
	private static final String NODE_USER_REGTIME = "regTime";
	private static final String NODE_USER_LASTLOGIN = "lastLogin";

	@Override
	protected void parseBody(Element root) {
		NodeList users = root.getElementsByTagName(NODE_USER);
		int size = users.getLength();
		if (size > 0) {
			Node user = users.item(0);
			AccountInfo accountInfo = new AccountInfo();
			// The sibling walk also visits whitespace text nodes. Their name is "#text", which
			// matches no key, so they are skipped.
			for (Node xmlUserItem = user.getFirstChild(); xmlUserItem != null; xmlUserItem = xmlUserItem.getNextSibling()) {
				String itemName = xmlUserItem.getNodeName();
				String itemValue = xmlUserItem.getTextContent();
				if (itemName.equals(NODE_USER_USERID)) {
					// userId and coin must be integer text and userMoney must be float text, or
					// NumberFormatException is thrown. userMoney is not scaled.
					accountInfo.userId = Integer.valueOf(itemValue);
				} else if (itemName.equals(NODE_USER_USERNAME)) {
					accountInfo.userName = itemValue;
				} else if (itemName.equals(NODE_USER_USERMONEY)) {
					accountInfo.userMoney = Float.valueOf(itemValue);
				} else if (itemName.equals(NODE_USER_COIN)) {
					accountInfo.coin = Integer.valueOf(itemValue);
				} else if (itemName.equals(NODE_USER_REGTIME)) {
					accountInfo.regTime = itemValue;
				} else if (itemName.equals(NODE_USER_LASTLOGIN)) {
					accountInfo.lastLogin = itemValue;
				}
			}
			mData.add(accountInfo);
		}
	}

}
