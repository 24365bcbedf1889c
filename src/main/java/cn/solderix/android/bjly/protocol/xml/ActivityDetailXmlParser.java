/*
 * Parses an activity detail response into Events.Product entries. Only the first activity element
 * is read, and its fields fill one Events.Activity. Each element child of its products element
 * becomes a Product that points back to that activity through mActivity. Only the products are
 * appended to the inherited mData, so an activity without products adds nothing.
 */
package cn.solderix.android.bjly.protocol.xml;

import cn.solderix.android.bjly.model.xml.Events;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivityDetailXmlParser extends XmlParser {

	private final static String TAG = "ActivitysXmlParser";

	// body

	private static final String NODE_ACTIVITY = "activity";

	private static final String NODE_ACTIVITY_CATEGORYID = "categoryId";
	private static final String NODE_ACTIVITY_ACTIVITYID = "activityId";
	private static final String NODE_ACTIVITY_ACTIVITYNAME = "activityName";
	private static final String NODE_ACTIVITY_COIN = "coin";
	private static final String NODE_ACTIVITY_PRODUCTS = "products";
	private static final String NODE_ACTIVITY_DESCRIPTION = "description";
	private static final String NODE_ACTIVITY_STOCK = "stock";
	private static final String NODE_ACTIVITY_STATUS = "status";
	
	// products

	private static final String NODE_ACTIVITY_PRODUCT_PRODUCTSN = "productSn";
	private static final String NODE_ACTIVITY_PRODUCT_PRODUCTTITLE = "productTitle";
	private static final String NODE_ACTIVITY_PRODUCT_ICONURL = "iconUrl";
	private static final String NODE_ACTIVITY_PRODUCT_COIN = "coin";
	private static final String NODE_ACTIVITY_PRODUCT_PRODUCTDESCRIPTION = "productDescription";

	@Override
	protected void parseBody(Element root) {
		NodeList activitys = root.getElementsByTagName(NODE_ACTIVITY);
		int size = activitys.getLength();
		// When the response has no activity element, mData receives nothing.
		if (size > 0) {
			Events.Activity activity = new Events.Activity();
			Node activityNode = activitys.item(0);
			// Children are handled in document order. The activity is shared by reference, so
			// fields that come after products still show up on products already added.
			for (Node childNode = activityNode.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
				String name = childNode.getNodeName();
				String value = childNode.getTextContent();
				if (name.equals(NODE_ACTIVITY_CATEGORYID)) {
					activity.categoryId = value;
				} else if (name.equals(NODE_ACTIVITY_ACTIVITYID)) {
					activity.activityId = value;
				} else if (name.equals(NODE_ACTIVITY_ACTIVITYNAME)) {
					activity.activityName = value;
				} else if (name.equals(NODE_ACTIVITY_COIN)) {
					// Every value is stored as raw text with no numeric parsing, so no field here
					// can throw NumberFormatException.
					activity.coin = value;
				} else if (name.equals(NODE_ACTIVITY_DESCRIPTION)) {
					// The detail response carries the description under description, while
					// ActivitysXmlParser reads activityDescription.
					activity.activityDescription = value;
				} else if (name.equals(NODE_ACTIVITY_STOCK)) {
					activity.stock = value;
				} else if (name.equals(NODE_ACTIVITY_STATUS)) {
					activity.status = value;
				} else if (name.equals(NODE_ACTIVITY_PRODUCTS)) {
					// Every element child of products produces a Product.
					// Children with no matching elements keep default fields.
					for (Node productNode = childNode.getFirstChild(); productNode != null; productNode = productNode.getNextSibling()) {
						if (productNode.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}
						Events.Product product = new Events.Product();
						// The link is set before the product's own fields are read, and it refers
						// to the one activity object rather than a copy.
						product.mActivity = activity;
						for (Node pAttrNode = productNode.getFirstChild(); pAttrNode != null; pAttrNode = pAttrNode.getNextSibling()) {
							String attrName = pAttrNode.getNodeName();
							String attrValue = pAttrNode.getTextContent();
							// A coin child inside a product fills product.coin, because only this
							// inner loop sees the product's children.
							if (attrName.equals(NODE_ACTIVITY_PRODUCT_PRODUCTSN)) {
								product.productSn = attrValue;
							} else if (attrName.equals(NODE_ACTIVITY_PRODUCT_PRODUCTTITLE)) {
								product.productTitle = attrValue;
							} else if (attrName.equals(NODE_ACTIVITY_PRODUCT_ICONURL)) {
								product.iconUrl = attrValue;
							} else if (attrName.equals(NODE_ACTIVITY_PRODUCT_COIN)) {
								product.coin = attrValue;
							} else if (attrName.equals(NODE_ACTIVITY_PRODUCT_PRODUCTDESCRIPTION)) {
								product.productDescription = attrValue;
							}
						}
						mData.add(product);
					}
				}
			}
		}
	}

}
