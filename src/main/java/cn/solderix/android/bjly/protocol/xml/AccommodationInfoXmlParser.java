/*
 * Builds one AccommodationInfo from a hotel response in two passes. The first pass fills its
 * fields from the children of the first product element. The second builds a RoomType for each
 * room element and attaches the list as roomList. The result is appended to the inherited mData.
 * Both passes match child names against the constants and ignore everything else.
 */
package cn.solderix.android.bjly.protocol.xml;

import cn.solderix.android.bjly.model.AccommodationInfo;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccommodationInfoXmlParser extends XmlParser {

	private final static String TAG = "AccommodationInfoXmlParser";

	// body

	private static final String NODE_PRODUCT = "product";

	private static final String NODE_PRODUCT_NAME = "productName";
	private static final String NODE_PRODUCT_URL = "url";
	private static final String NODE_PRODUCT_DESC = "hotelDesc";
	/**
	 * Tag names are compared exactly as spelled here, so they must match the element names in the
	 * response character for character.
	 */
	private static final String NODE_LATITUDE = "latidude";
	private static final String NODE__LONGITUDE = "lonngitude";
	private static final String NODE_HOTEL_ID = "hotelId";
	private static final String NODE_TRAFFIC = "trafficRoute";
	private static final String NODE_HOTEL_PRICE = "hotelPrice";
	private static final String NODE_HOTEL_HOTLINE = "contactNumber";

	// room

	private static final String NODE_ROOM = "room";

	private static final String NODE_ID = "roomId";
	private static final String NODE_URL = "roomUrl";
	private static final String NODE_TITLE = "roomTitle";
	private static final String NODE_PRICE = "roomPrice";
	private static final String NODE_TYPE = "roomType";
	private static final String NODE_DESC = "roomDesc";

	@Override
	protected void parseBody(Element root) {
		NodeList productListXml = root.getElementsByTagName(NODE_PRODUCT);
		// Only the first product element is read. With none, item(0) returns null and the next
		// line throws NullPointerException.
		Node productXml = productListXml.item(0);
		AccommodationInfo aI = new AccommodationInfo();
		NodeList productNodes = productXml.getChildNodes();
		int size = productNodes.getLength();
		String name;
		String value;
		for (int index = 0; index < size; index++) {
			name = productNodes.item(index).getNodeName();
			// getTextContent gives an element's concatenated text. Whitespace text nodes between
			// elements are named "#text", match no key, and are skipped.
			value = productNodes.item(index).getTextContent();
			if (NODE_PRODUCT_NAME.equals(name)) {
				aI.name = value;
			} else if (NODE_PRODUCT_URL.equals(name)) {
				aI.url = value;
			} else if (NODE_PRODUCT_DESC.equals(name)) {
				aI.desc = value;
			} else if (NODE__LONGITUDE.equals(name)) {
				aI.longitude = Double.valueOf(value);
			} else if (NODE_LATITUDE.equals(name)) {
				aI.latitude = Double.valueOf(value);
			} else if (NODE_HOTEL_PRICE.equals(name)) {
				// hotelPrice is stored as parsed, unlike the room prices below, which are divided
				// by 100.
				aI.hotelPrice = Float.valueOf(value);
			} else if (NODE_TRAFFIC.equals(name)) {
				aI.traffic = value;
			} else if (NODE_HOTEL_ID.equals(name)) {
				aI.hotelId = Integer.valueOf(value);
			} else if (NODE_HOTEL_HOTLINE.equals(name)) {
				aI.hotline = value;
			}
		}

		ArrayList<AccommodationInfo.RoomType> roomList = new ArrayList<AccommodationInfo.RoomType>();
		// The search starts at root and covers the whole tree, so room elements are collected
		// whether or not they sit inside product.
		NodeList roomListXml = root.getElementsByTagName(NODE_ROOM);
		int length = roomListXml.getLength();
		for (int i = 0; i < length; i++) {
			Node roomXml = roomListXml.item(i);
			AccommodationInfo.RoomType room = new AccommodationInfo.RoomType();
			NodeList roomTypeNodes = roomXml.getChildNodes();
			int nodeNumber = roomTypeNodes.getLength();
			for (int index = 0; index < nodeNumber; index++) {
				String name1 = roomTypeNodes.item(index).getNodeName();
				String value1 = roomTypeNodes.item(index).getTextContent();
				if (NODE_ID.equals(name1)) {
					room.id = Integer.valueOf(value1);
				} else if (NODE_URL.equals(name1)) {
					room.url = value1;
				} else if (NODE_TITLE.equals(name1)) {
					room.title = value1;
				} else if (NODE_PRICE.equals(name1)) {
					// Room price text is divided by 100, so "29900" becomes 299.0. roomId must be
					// integer text, or NumberFormatException is thrown.
					room.price = Float.valueOf(value1) / 100;
				} else if (NODE_TYPE.equals(name1)) {
					room.type = value1;
				} else if (NODE_DESC.equals(name1)) {
					room.desc = value1;
				}
			}
			roomList.add(room);
		}
		// roomList is always assigned, and it is empty when the response has no room elements.
		aI.roomList = roomList;
		mData.add(aI);
	}

}
