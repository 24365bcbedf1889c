/*
 * Turns an order-list response into RemoteOrder objects. parseBody first sets the inherited isPage
 * flag from the first isPage element. It then builds one RemoteOrder per order element found
 * anywhere under the root and appends it to remoteOrderList, which getRemoteOrderList hands out.
 * It writes nothing to mData. The list is created once in the constructor and never cleared, so a
 * second parseBody call on the same instance appends after the first call's orders.
 */
package cn.solderix.android.bjly.protocol.xml;

import cn.solderix.android.bjly.model.xml.RemoteOrder;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OrderXmlParser extends XmlParser {
    //Logger
	private final static String TAG = "OrderXmlParser";

	// Response Body
	final private static String NODE_ORDER_IS_PAGE = "isPage";
	final private static String NODE_ORDERS = "orders";
	final private static String NODE_ORDER = "order";
	final private static String NODE_ORDER_ID = "orderId";
	final private static String NODE_ORDER_SN = "orderSn";
	final private static String NODE_ORDER_TIME = "orderTime";
	final private static String NODE_ORDER_AMOUNT = "orderAmount";
	final private static String NODE_ORDER_STATUS = "orderStatus";
	final private static String NODE_ORDER_USER = "user";
	final private static String NODE_ORDER_USER_ID = "userId";
	final private static String NODE_ORDER_GOODS_NAME = "goodsName";
	final private static String NODE_ORDER_PRODUCTS = "products";
	final private static String NODE_ORDER_PRODUCT = "product";

	/**
	 * Filled only by parseBody and returned as this same live list by getRemoteOrderList, so
	 * callers see, and can change, the parser's own collection.
	 */
	private ArrayList<RemoteOrder> remoteOrderList;

	public OrderXmlParser() {

		remoteOrderList = new ArrayList<RemoteOrder>();
	}

	protected void parseBody(Element root) {

        //取得是否是页结尾
        NodeList isPageListXml = root.getElementsByTagName(NODE_ORDER_IS_PAGE);
        Node isPageXml = isPageListXml.item(0);
        Node isPageText=isPageXml == null ? null : isPageXml.getChildNodes().item(0);
        // The first child of the first isPage element holds integer text. A value of 0 or a missing
        // or empty element clears isPage and any other integer sets it. Non-numeric text throws.
        int isPageValue=isPageText == null ? 0 : Integer.valueOf(isPageText.getTextContent());
        if(isPageValue==0)
        {
            this.isPage=false;
        }
        else
        {
            this.isPage=true;
        }
		// 取得订单节点列表
		NodeList orderListXml = root.getElementsByTagName(NODE_ORDER);
		// getElementsByTagName matches order elements at any depth in document order, so the order
		// of remoteOrderList follows the XML.
		int size = orderListXml.getLength();

		for (int i = 0; i < size; i++) {

			RemoteOrder order = new RemoteOrder();
			Node orderXml = orderListXml.item(i);
			// Whitespace between tags shows up as text children named "#text", which match none of
			// the tag constants and are skipped.
			NodeList orderNodesList = orderXml.getChildNodes();
			int length = orderNodesList.getLength();

			for (int index = 0; index < length; index++) {

				Node  childNode  =  orderNodesList.item(index);
				String name 	 =	orderNodesList.item(index).getNodeName();
				// getTextContent joins the text of all descendants, so for the products element
				// this value is not used and its children are walked separately below.
				String value 	 = 	orderNodesList.item(index).getTextContent();

				if (NODE_ORDER_ID.endsWith(name)) {
					order.orderId = value;
				} else if (NODE_ORDER_SN.equals(name)) {
					order.orderSn = value;
				} else if (NODE_ORDER_TIME.equals(name)) {
					order.ordetTime = value;
				} else if (NODE_ORDER_AMOUNT.equals(name)) {
					// Parsed as a float and divided by 100, e.g. "3990" gives 39.9; text that is
					// not a number throws NumberFormatException out of parseBody and stops the
					// remaining orders.
					order.orderAmount = Float.valueOf(value) / 100;
				} else if (NODE_ORDER_STATUS.equals(name)) {
					// Non-integer status text throws NumberFormatException here in the same way.
					order.status = Integer.valueOf(value);
				} else if (NODE_ORDER_PRODUCTS.equals(name)) {
					String productName =null;

					NodeList  productsNodeList = childNode.getChildNodes();
					int productCount=0;
					Node firstProductNode=null;
					// Counts only element children, so whitespace text between product tags does
					// not raise the count, e.g. two product elements give productCount 2.
					for (int p = 0; p < productsNodeList.getLength(); p++) {
						if (productsNodeList.item(p).getNodeType() == Node.ELEMENT_NODE) {
							if (firstProductNode == null) {
								firstProductNode = productsNodeList.item(p);
							}
							productCount++;
						}
					}

					//Get Only one product's Name
					if(productCount>0)
					{
						// Only the first element child of products is scanned for goodsName. When
						// there is more than one element child, "..." is appended to show the list
						// goes on.
						Node productNode=firstProductNode;
						NodeList productNodesList = productNode.getChildNodes();
                        int productNodeLength = productNodesList.getLength();
						for (int productIndex = 0; productIndex < productNodeLength; productIndex++) {
						    String nodeName   = productNodesList.item(productIndex).getNodeName();
							String nodeValue = productNodesList.item(productIndex).getTextContent();
							if(NODE_ORDER_GOODS_NAME.equals(nodeName)){
								// If the first product has several goodsName elements the last one
								// wins.
								productName=nodeValue;
							}
						}
						if(productCount>1)
						{
							productName+="...";
						}
					}
					// goodsName stays null when products has no element children.
					order.goodsName=productName;
				}
			}

			remoteOrderList.add(order);

		}

	}

	public ArrayList<RemoteOrder> getRemoteOrderList() {
		return remoteOrderList;
	}

}
