/*
 * Parses an order list response. It first reads the isPage flag, then builds a RemoteOrder for
 * each order element. Results go to this class's own remoteOrderList, which getRemoteOrderList
 * returns, and not to mData. Calling parseBody again on the same instance appends to that list.
 */
package cn.solderix.android.bjly.protocol.xml;

import cn.solderix.android.bjly.model.xml.RemoteOrder;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccommodationOrderXmlParser extends XmlParser {

	private final static String TAG = "AccommodationOrderXmlParser";

	// body

	private static final String NODE_ORDERS = "orders";
	private static final String NODE_ORDER_IS_PAGE = "isPage";

	// order

	private static final String NODE_ORDER = "order";
	private static final String NODE_ORDER_ID = "orderId";
	private static final String NODE_ORDER_USER_ID = "userId";
	private static final String NODE_ORDER_USER = "user";
	private static final String NODE_ORDER_SN = "orderSn";
	private static final String NODE_ORDER_TIME = "orderTime";
	private static final String NODE_ORDER_AMOUNT = "orderAmount";
	private static final String NODE_ORDER_STATUS = "orderStatus";
	private static final String NODE_ORDER_GOODS_NAME = "hotelName";

	// products

	private static final String NODE_ORDER_PRODUCTS = "products";
	private static final String NODE_ORDER_PRODUCT = "product";

	private ArrayList<RemoteOrder> remoteOrderList = new ArrayList<RemoteOrder>();

	@Override
	protected void parseBody(Element root) {
		// Only the first isPage element found anywhere under root is consulted.
		NodeList isPageListXml = root.getElementsByTagName(NODE_ORDER_IS_PAGE);
		Node isPageXml = isPageListXml.item(0);
		Node isPageText = isPageXml == null ? null : isPageXml.getChildNodes().item(0);
		// The flag is the text of isPage's first child node. A missing or empty isPage element
		// clears it, and non-numeric text throws NumberFormatException.
		int isPageValue = isPageText == null ? 0 : Integer.valueOf(isPageText.getTextContent());
		// Any nonzero value, such as 1 or -1, sets isPage to true, and 0 sets it to false.
		if (isPageValue == 0)
			isPage = false;
		else
			isPage = true;

		// Order elements are collected from anywhere under root, in document order.
		NodeList orderListXml = root.getElementsByTagName(NODE_ORDER);
		int size = orderListXml.getLength();
		for (int i = 0; i < size; i++) {
			RemoteOrder order = new RemoteOrder();
			Node orderXml = orderListXml.item(i);
			NodeList orderNodesList = orderXml.getChildNodes();
			int length = orderNodesList.getLength();
			for (int index = 0; index < length; index++) {
				orderNodesList.item(index);
				String name = orderNodesList.item(index).getNodeName();
				String value = orderNodesList.item(index).getTextContent();
				if (NODE_ORDER_ID.endsWith(name)) {
					order.orderId = value;
				} else if (NODE_ORDER_SN.equals(name)) {
					order.orderSn = value;
				} else if (NODE_ORDER_TIME.equals(name)) {
					order.ordetTime = value;
				} else if (NODE_ORDER_AMOUNT.equals(name)) {
					// orderAmount is divided by 100, so "12000" becomes 120.0. orderStatus must be
					// integer text, or NumberFormatException is thrown.
					order.orderAmount = Float.valueOf(value) / 100;
				} else if (NODE_ORDER_STATUS.equals(name)) {
					order.status = Integer.valueOf(value);
				} else if (NODE_ORDER_GOODS_NAME.equals(name)) {
					// The hotelName element fills goodsName.
					order.goodsName = value;
				}
			}
			remoteOrderList.add(order);
		}
	}

	/**
	 * Returns the list that parseBody fills, not a copy.
	 */
	public ArrayList<RemoteOrder> getRemoteOrderList() {
		return remoteOrderList;
	}

}
