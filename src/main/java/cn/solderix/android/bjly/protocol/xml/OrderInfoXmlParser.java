/*
 * Reads an order response into a single OrderInfo and appends it to the inherited mData
 * collection. Only the first order element is read, and its direct children are matched by tag
 * name. orderUnderPay and orderAmount are divided by 100. A nested products element is expanded
 * into a list of ShoppingCartProduct entries built from goodsName, settlementPrice and goodsNum.
 */
package cn.solderix.android.bjly.protocol.xml;

import cn.solderix.android.bjly.model.xml.OrderInfo;
import cn.solderix.android.bjly.model.xml.ShoppingCartProduct;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OrderInfoXmlParser extends XmlParser {
	private static final String TAG = "OrderInfoXmlParser";

	private static final String NODE_ORDER = "order";
	private static final String NODE_ORDER_ID = "orderId";
	private static final String NODE_ORDER_STATUS = "status";
	private static final String NODE_ORDER_USER_ID = "userId";
	private static final String NODE_ORDER_TIME = "orderTime";
	private static final String NODE_ORDER_PAY_TYPE = "payType";
	private static final String NODE_ORDER_UNDER_PAY = "orderUnderPay";
	private static final String NODE_ORDER_SETTLEMENT_PRICE = "settlementPrice";
	private static final String NODE_ORDER_GOODS_NAME = "goodsName";
	private static final String NODE_ORDER_GOODS_NUM = "goodsNum";
	private static final String NODE_ORDER_USED_NUM = "usedNum";
	private static final String NODE_ORDER_RETAIL_PRICE = "retailPrice";
	/**
	 * Holds the same tag text as NODE_ORDER_SETTLEMENT_PRICE. This constant is used only inside
	 * product elements, where its value fills retailPrice.
	 */
	private static final String NODE_ORDER_REMAIN_SETTLEMENT_PRICE = "settlementPrice";
	private static final String NODE_ORDER_AMOUNT = "orderAmount";
	private static final String NODE_ORDER_PRODUCTS = "products";
	private static final String NODE_ORDER_PRODUCT = "product";
	private static final String NODE_ORDER_MOBILE = "mobile";

	@Override
	protected void parseBody(Element root) {
		OrderInfo orderInfo = new OrderInfo();
		NodeList orderInfoXml = root.getElementsByTagName(NODE_ORDER);
		int size = orderInfoXml.getLength();
		// At least one order element must exist; otherwise item(0) is null and getChildNodes
		// throws NullPointerException. Any further order elements are ignored.
		Node orderXml = orderInfoXml.item(0);
		NodeList orderInfoNodeXml = orderXml.getChildNodes();

		int length = orderInfoNodeXml.getLength();

		for (int index = 0; index < length; index++) {
			Node childNode = orderInfoNodeXml.item(index);
			String name = orderInfoNodeXml.item(index).getNodeName();
			String value = orderInfoNodeXml.item(index).getTextContent();
			if (NODE_ORDER_ID.equals(name)) {
				orderInfo.orderId = value;
			} else if (NODE_ORDER_STATUS.equals(name)) {
				// status must be integer text, or NumberFormatException leaves parseBody before
				// the order is added.
				orderInfo.orderStatus = Integer.valueOf(value);
			} else if (NODE_ORDER_TIME.equals(name)) {
				orderInfo.orderTime = value;
			} else if (NODE_ORDER_UNDER_PAY.equals(name)) {
				// Stored in currency units: "12800" becomes 128.0.
				orderInfo.orderUnderPay = Float.valueOf(value) / 100;
			} else if (NODE_ORDER_AMOUNT.equals(name)) {
				orderInfo.orderAmount = Float.valueOf(value) / 100;
			} else if (NODE_ORDER_MOBILE.equals(name)) {
				orderInfo.mobile = value;
			} else if (NODE_ORDER_SETTLEMENT_PRICE.equals(name)) {
				// At order level settlementPrice is kept unscaled, whereas the same tag inside a
				// product is divided by 100.
				orderInfo.settlementPrice = Float.valueOf(value);
			} else if (NODE_ORDER_GOODS_NAME.equals(name)) {
				orderInfo.goodsName = value;
			} else if (NODE_ORDER_PRODUCTS.equals(name)) {
				NodeList productsNodeList = childNode.getChildNodes();
				int productCount = productsNodeList.getLength();
				// Any child counts, including whitespace text, so productList is set even for an
				// empty products element that contains line breaks. With no children at all, the
				// field is left untouched.
				if ( productCount > 0 ) {
					ArrayList<ShoppingCartProduct> productsList = new ArrayList<ShoppingCartProduct>();
					for ( int j = 0; j < productCount; j++) {
						ShoppingCartProduct product = new ShoppingCartProduct();
						Node productNode = productsNodeList.item(j);
						// Whitespace and other non-element nodes are skipped before reading, so
						// each product element yields one ShoppingCartProduct.
						if (productNode.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}
						NodeList productNodesList = productNode.getChildNodes();
						int productNodeLength = productNodesList.getLength();
						for ( int h = 0 ; h < productNodeLength ; h++ ) {
							String nodeName = productNodesList.item(h).getNodeName();
							String nodeValue = productNodesList.item(h).getTextContent();
							if ( NODE_ORDER_GOODS_NAME.equals(nodeName) ) {
								product.productName = nodeValue;
							} else if ( NODE_ORDER_REMAIN_SETTLEMENT_PRICE.equals(nodeName) ) {
								// A product's settlementPrice such as "3990" becomes a retailPrice
								// of 39.9. goodsNum must be integer text.
								product.retailPrice = Float.valueOf(nodeValue) / 100;
							} else if ( NODE_ORDER_GOODS_NUM.equals(nodeName) ) {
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
