/*
 * Parses an order detail response into one OrderInfo appended to the inherited mData. The children
 * of the first order element supply its scalar fields. A products child is expanded into a list of
 * ShoppingCartProduct items. Money fields are divided by 100, except settlementPrice, which is
 * stored as parsed.
 */
package cn.solderix.android.bjly.protocol.xml;

import cn.solderix.android.bjly.model.xml.OrderInfo;
import cn.solderix.android.bjly.model.xml.ShoppingCartProduct;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccommodationOrderInfoXmlParser extends XmlParser {

	private final static String TAG = "AccommodationOrderInfoXmlParser";

	// order

	private static final String NODE_ORDER = "order";
	private static final String NODE_ORDER_ID = "orderId";
	private static final String NODE_ORDER_USER_ID = "userId";
	private static final String NODE_ORDER_STATUS = "status";
	private static final String NODE_ORDER_USED_NUM = "usedNum";
	private static final String NODE_ORDER_PAY_TYPE = "payType";
	private static final String NODE_ORDER_TIME = "orderTime";
	private static final String NODE_ORDER_AMOUNT = "orderAmount";
	private static final String NODE_ORDER_UNDER_PAY = "orderUnderPay";
	private static final String NODE_ORDER_MOBILE = "mobile";
	private static final String NODE_ORDER_HOTEL_NAME = "hotelName";
	private static final String NODE_ORDER_GOODS_NAME = "goodsName";
	private static final String NODE_ORDER_GOODS_PRICE = "goodsPrice";
	private static final String NODE_ORDER_GOODS_NUM = "goodsNum";
	private static final String NODE_ORDER_REMAIN_SETTLEMENT_PRICE = "settlementPrice";

	// products

	private static final String NODE_ORDER_PRODUCTS = "products";
	private static final String NODE_ORDER_PRODUCT = "product";

	@Override
	protected void parseBody(Element root) {
		OrderInfo orderInfo = new OrderInfo();
		NodeList orderInfoXml = root.getElementsByTagName(NODE_ORDER);
		orderInfoXml.getLength();
		// Only the first order element is used. If there is none, orderXml is null and
		// getChildNodes throws.
		Node orderXml = orderInfoXml.item(0);
		NodeList orderInfoNodeXml = orderXml.getChildNodes();
		int length1 = orderInfoNodeXml.getLength();

		String name;
		String value;
		for (int index = 0; index < length1; index++) {
			// The child is kept so that the products branch can descend into its own nodes.
			Node childNode = orderInfoNodeXml.item(index);
			name = orderInfoNodeXml.item(index).getNodeName();
			value = orderInfoNodeXml.item(index).getTextContent();
			if (NODE_ORDER_ID.equals(name)) {
				orderInfo.orderId = value;
			} else if (NODE_ORDER_STATUS.equals(name)) {
				// status must be integer text, or Integer.valueOf throws NumberFormatException.
				orderInfo.orderStatus = Integer.valueOf(value);
			} else if (NODE_ORDER_TIME.equals(name)) {
				orderInfo.orderTime = value;
			} else if (NODE_ORDER_UNDER_PAY.equals(name)) {
				// orderUnderPay and orderAmount are both divided by 100, so "5000" becomes 50.0.
				orderInfo.orderUnderPay = Float.valueOf(value) / 100;
			} else if (NODE_ORDER_AMOUNT.equals(name)) {
				orderInfo.orderAmount = Float.valueOf(value) / 100;
			} else if (NODE_ORDER_MOBILE.equals(name)) {
				orderInfo.mobile = value;
			} else if (NODE_ORDER_REMAIN_SETTLEMENT_PRICE.equals(name)) {
				// settlementPrice is stored unscaled, unlike the two amounts above.
				orderInfo.settlementPrice = Float.valueOf(value);
			} else if (NODE_ORDER_HOTEL_NAME.equals(name)) {
				// The hotelName element fills goodsName.
				orderInfo.goodsName = value;
			} else if (NODE_ORDER_PRODUCTS.equals(name)) {
				NodeList productsNodeList = childNode.getChildNodes();
				int productCount = productsNodeList.getLength();
				// productList is assigned only when products has at least one child node. An empty
				// products element leaves productList at whatever OrderInfo starts with.
				if (productCount > 0) {
					ArrayList<ShoppingCartProduct> productsList = new ArrayList<ShoppingCartProduct>();
					// Each element child of products becomes one ShoppingCartProduct. An element with
					// no matching children yields one with default fields.
					for (int j = 0; j < productCount; j++) {
						ShoppingCartProduct product = new ShoppingCartProduct();
						Node productNode = productsNodeList.item(j);
						// Whitespace and other non-element children are skipped before the add, so
						// they add no entries to the list.
						if (productNode.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}
						NodeList productNodesList = productNode.getChildNodes();
						int productNodeLength = productNodesList.getLength();
						for (int h = 0; h < productNodeLength; h++) {
							String nodeName = productNodesList.item(h).getNodeName();
							String nodeValue = productNodesList.item(h).getTextContent();
							if (NODE_ORDER_GOODS_NAME.equals(nodeName)) {
								product.productName = nodeValue;
							} else if (NODE_ORDER_GOODS_PRICE.equals(nodeName)) {
								// goodsPrice is divided by 100 and goodsNum is parsed as an int.
								// Non-numeric text in either throws NumberFormatException.
								product.retailPrice = Float.valueOf(nodeValue) / 100;
							} else if (NODE_ORDER_GOODS_NUM.equals(nodeName)) {
								product.number = Integer.valueOf(nodeValue);
							}
						}
						productsList.add(product);
					}
					orderInfo.productList = productsList;
				}
			}
		}
		mData.add(orderInfo);
	}

}
