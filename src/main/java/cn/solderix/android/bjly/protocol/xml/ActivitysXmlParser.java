/*
 * Parses an activity list response. For each activity element, an Events.Activity is filled from
 * its children. Each element child of its products element becomes an Events.Product linked to
 * that activity through mActivity. Only products are appended to the inherited mData, in document
 * order, so an activity with no products leaves no entry. All values are kept as text without
 * numeric parsing.
 */
package cn.solderix.android.bjly.protocol.xml;

import cn.solderix.android.bjly.model.xml.Events;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivitysXmlParser extends XmlParser {

	private final static String TAG = "ActivitysXmlParser";

	// body

	private static final String NODE_ACTIVITY = "activity";

	private static final String NODE_ACTIVITY_CATEGORYID = "categoryId";
	private static final String NODE_ACTIVITY_ACTIVITYID = "activityId";
	private static final String NODE_ACTIVITY_ACTIVITYNAME = "activityName";
	private static final String NODE_ACTIVITY_ACTIVITYDESCRIPTION = "activityDescription";
	private static final String NODE_ACTIVITY_BEGINTIME = "beginTime";
	private static final String NODE_ACTIVITY_ENDTIME = "endTime";
	private static final String NODE_ACTIVITY_STATUS = "status";
	private static final String NODE_ACTIVITY_PRODUCT = "products";

	// product

	private static final String NODE_ACTIVITY_PRODUCT_PRODUCTSN = "productSn";
	private static final String NODE_ACTIVITY_PRODUCT_PRODUCTTITLE = "productTitle";
	private static final String NODE_ACTIVITY_PRODUCT_ICONURL = "iconUrl";
	private static final String NODE_ACTIVITY_PRODUCT_COIN = "coin";
	private static final String NODE_ACTIVITY_PRODUCT_PRODUCTDESCRIPTION = "productDescription";

	@Override
	protected void parseBody(Element root) {
		// The search covers all descendants of root, so every activity element in the tree is
		// visited in document order.
		NodeList activitys = root.getElementsByTagName(NODE_ACTIVITY);
		int size = activitys.getLength();
		for (int i = 0; i < size; i++) {
			Node xmlActivity = activitys.item(i);
			Events.Activity activity = new Events.Activity();
			NodeList childNodes = xmlActivity.getChildNodes();
			int len = childNodes.getLength();
			for (int index = 0; index < len; index++) {
				// Whitespace between elements arrives as text nodes named "#text", which match no
				// branch and are skipped.
				Node child = childNodes.item(index);
				String name = child.getNodeName();
				String value = child.getTextContent();
				if (name.equals(NODE_ACTIVITY_CATEGORYID)) {
					activity.categoryId = value;
				} else if (name.equals(NODE_ACTIVITY_ACTIVITYID)) {
					activity.activityId = value;
				} else if (name.equals(NODE_ACTIVITY_ACTIVITYNAME)) {
					activity.activityName = value;
				} else if (name.equals(NODE_ACTIVITY_ACTIVITYDESCRIPTION)) {
					// The list response uses activityDescription, unlike the description tag read
					// by ActivityDetailXmlParser. Only this parser reads beginTime and endTime.
					activity.activityDescription = value;
				} else if (name.equals(NODE_ACTIVITY_BEGINTIME)) {
					activity.beginTime = value;
				} else if (name.equals(NODE_ACTIVITY_ENDTIME)) {
					activity.endTime = value;
				} else if (name.equals(NODE_ACTIVITY_STATUS)) {
					activity.status = value;
				} else if (name.equals(NODE_ACTIVITY_PRODUCT)) {
					NodeList xmlProducts = child.getChildNodes();
					int count = xmlProducts.getLength();
					// Every element child of products becomes a Product, with
					// default fields when it has no matching children.
					for (int productIndex = 0; productIndex < count; productIndex++) {
						Node xmlProduct = xmlProducts.item(productIndex);
						if (xmlProduct.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}
						Events.Product product = new Events.Product();
						// Each product child is matched by name, and unknown children leave the
						// product's matching field at its default.
						for (Node xmlProductItem = xmlProduct.getFirstChild(); xmlProductItem != null; xmlProductItem = xmlProductItem.getNextSibling()) {
							String itemName = xmlProductItem.getNodeName();
							String itemValue = xmlProductItem.getTextContent();
							if (itemName.equals(NODE_ACTIVITY_PRODUCT_PRODUCTTITLE)) {
								product.productTitle = itemValue;
							} else if (itemName.equals(NODE_ACTIVITY_PRODUCT_PRODUCTSN)) {
								product.productSn = itemValue;
							} else if (itemName.equals(NODE_ACTIVITY_PRODUCT_ICONURL)) {
								product.iconUrl = itemValue;
							} else if (itemName.equals(NODE_ACTIVITY_PRODUCT_COIN)) {
								product.coin = itemValue;
							} else if (itemName.equals(NODE_ACTIVITY_PRODUCT_PRODUCTDESCRIPTION)) {
								product.productDescription = itemValue;
							}
						}
						// The link is set after the product's fields are filled. It refers to the
						// shared activity object, not a copy.
						product.mActivity = activity;
						mData.add(product);
					}
				}
			}
		}
	}

}
