/*
 * Turns a card-topic list response body into CardInfo objects and appends them to the inherited
 * mData collection in document order, one per cardTopic element. For each card it walks the direct
 * children and copies the text of recognised tags into matching fields. The topic id becomes an
 * integer, the price a float, and unknown tags are ignored.
 */
package cn.solderix.android.bjly.protocol.xml;

import cn.solderix.android.bjly.model.xml.CardInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CardListXmlParser extends XmlParser {
	public static final String TAG = "CardListXmlParser";

	public static final String NODE_CARD_TOPIC_LIST = "cardTopicList";
	public static final String NODE_CARD_TOPIC = "cardTopic";

	public static final String NODE_TOPIC_ID = "topicId";
	public static final String NODE_TOPIC_NAME = "topicNmae";
	public static final String NODE_PRICE = "Price";
	public static final String NODE_INDATE = "indate";
	public static final String NODE_IMG_URL = "imgUrl";
	public static final String NODE_TOPIC_CAT = "topicCat";
	public static final String NODE_GCARD_TOPIC_DESC = "gcardTopicDesc";

	@Override
	protected void parseBody(Element root) {
		// getElementsByTagName searches every descendant of root, so cards are found however
		// deeply they sit under the cardTopicList wrapper.
		NodeList cardListXml = root.getElementsByTagName(NODE_CARD_TOPIC);

		int size = cardListXml.getLength();
		for (int index = 0; index < size; index++) {

			CardInfo cardInfo = new CardInfo();
			Node cardXml = cardListXml.item(index);
			NodeList cardNodes = cardXml.getChildNodes();
			int length = cardNodes.getLength();

			// Whitespace text children report the name #text, match no constant and fall through
			// untouched.
			for ( int i = 0 ; i < length ; i++ ) {
				String name = cardNodes.item(i).getNodeName();
				String value = cardNodes.item(i).getTextContent();
				if ( NODE_TOPIC_ID.equals(name)) {
					// Empty or non-numeric text makes Integer.valueOf throw NumberFormatException
					// out of parseBody, which skips all remaining cards.
					cardInfo.topicId = Integer.valueOf(value);
				} else if ( NODE_TOPIC_NAME.equals(name)) {
					cardInfo.topicName = value;
				} else if ( NODE_TOPIC_CAT.equals(name)) {
					cardInfo.topicCat = value;
				} else if ( NODE_PRICE.equals(name)) {
					// The price is stored as parsed, with no scaling, so "12.5" stays 12.5.
					cardInfo.price = Float.valueOf(value);
				} else if ( NODE_IMG_URL.equals(name)) {
					cardInfo.imgUrl = value;
				} else if ( NODE_GCARD_TOPIC_DESC.equals(name)) {
					cardInfo.gcardTopicDesc = value;
				}
			}
			mData.add(cardInfo);

		}
	}

}
