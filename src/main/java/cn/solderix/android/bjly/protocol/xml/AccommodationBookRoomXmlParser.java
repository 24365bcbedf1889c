/*
 * Reads every room element under the response root into AccommodationRoomType objects and appends
 * each one to the inherited mData list. Each room's child elements are matched by name, and any
 * unrecognised child is ignored.
 */
package cn.solderix.android.bjly.protocol.xml;

import cn.solderix.android.bjly.model.xml.AccommodationRoomType;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccommodationBookRoomXmlParser extends XmlParser {

	private final static String TAG = "AccommodationBookRoomXmlParser";

	// body

	private static final String NODE_ROOM = "room";

	private static final String NODE_ID = "roomId";
	private static final String NODE_TITLE = "roomTitle";
	private static final String NODE_BREAKFAST = "breakfast";
	private static final String NODE_TYPE = "roomType";
	private static final String NODE_PRICE = "price";

	@Override
	protected void parseBody(Element root) {
		// getElementsByTagName searches all descendants, so room elements at any depth are
		// collected in document order.
		NodeList roomListXml = root.getElementsByTagName(NODE_ROOM);
		int roomNumber = roomListXml.getLength();

		for (int i = 0; i < roomNumber; i++) {
			AccommodationRoomType room = new AccommodationRoomType();
			Node roomXml = roomListXml.item(i);
			NodeList roomNodes = roomXml.getChildNodes();
			int size = roomNodes.getLength();
			for (int index = 0; index < size; index++) {
				// Whitespace between elements comes back as text nodes named "#text", which match
				// no key and are skipped.
				String name = roomNodes.item(index).getNodeName();
				String value = roomNodes.item(index).getTextContent();
				if (NODE_ID.equals(name)) {
					room.id = Integer.valueOf(value);
				} else if (NODE_TITLE.equals(name)) {
					room.title = value;
				} else if (NODE_BREAKFAST.equals(name)) {
					room.breakfast = value;
				} else if (NODE_TYPE.equals(name)) {
					room.type = value;
				} else if (NODE_PRICE.equals(name)) {
					// The price text is divided by 100, so "15800" becomes 158.0. Non-numeric text
					// here, or in roomId, throws NumberFormatException.
					room.price = Float.valueOf(value) / 100;
				}
			}
			mData.add(room);
		}
	}

}
