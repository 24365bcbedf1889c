/*
 * Parses a shopping-cart response into one ShoppingCartProduct per product element, appended to
 * mData in document order. It also records how many product elements there are in the inherited
 * productNumber, which callers read through getProductNumber. Each product's children are matched
 * by exact name, and any other node, including whitespace text, is ignored.
 */
package cn.solderix.android.bjly.protocol.xml;

import cn.solderix.android.bjly.model.xml.ShoppingCartProduct;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ShoppingCartXmlParser extends XmlParser {
	private static final String TAG = "ShoppingCartXmlParser";
	
	private static final String NODE_PRODUCT = "product";
	private static final String NODE_CATEGORY_ID = "categoryId";
	private static final String NODE_ID_IN_CART = "IdInCart";
	private static final String NODE_PRODUCT_SN = "productSn";
	private static final String NODE_PRODUCT_NUMBER = "goodNumber";
	private static final String NODE_PRODUCT_NAME = "title";
	private static final String NODE_PRODUCT_RETAIL_PRICE = "retailPrice";
	private static final String NODE_PRODUCT_STOCK_Number = "stockNumber";
	private static final String NODE_PRODUCT_GO_TIME = "goTime";
	private static final String NODE_PRODUCT_IS_TRUE = "isTrue";

	@Override
	protected void parseBody(Element body) {
		
		NodeList productListXml = body.getElementsByTagName(NODE_PRODUCT);
		// Set before the loop, so it counts every product element at any depth, even if a later
		// field fails to parse and the loop throws.
		productNumber = productListXml.getLength();
		
		for (int i = 0; i < productNumber; i++) {
			Node productXml = productListXml.item(i);
			ShoppingCartProduct product = new ShoppingCartProduct();
			
			NodeList productNodes = productXml.getChildNodes();
			int size = productNodes.getLength();
			for (int index = 0; index < size; index++) {
				String name = productNodes.item(index).getNodeName();
				String value = productNodes.item(index).getTextContent();
				
				if (NODE_CATEGORY_ID.equals(name)) {
					product.categoryId = Integer.valueOf(value);
				} else if (NODE_ID_IN_CART.equals(name)) {
					product.idInCart = Integer.valueOf(value);
				} else if (NODE_PRODUCT_SN.equals(name)) {
					product.productSn = value;
				}
				
				// A second if-chain starts here. No name matches constants in both chains, so the
				// split does not change which field is set.
				if (NODE_PRODUCT_NUMBER.equals(name)) {
					product.number = Integer.valueOf(value);
				} else if (NODE_PRODUCT_NAME.equals(name)) {
					product.productName = value;
				} else if (NODE_PRODUCT_RETAIL_PRICE.equals(name)) {
					// Hundredths to units: "990" becomes 9.9f.
					product.retailPrice = Float.valueOf(value)/ 100;
				} else if (NODE_PRODUCT_STOCK_Number.equals(name)) {
					product.stockNumber = Integer.valueOf(value);
				} else if (NODE_PRODUCT_GO_TIME.equals(name)) {
					product.goTime = value;
				} else if (NODE_PRODUCT_IS_TRUE.equals(name)) {
					product.isTrue = Integer.valueOf(value);
				}
			}	// for
			
			// Appended even when no child matched, keeping mData's size equal to productNumber on
			// a full parse.
			mData.add(product);
		}
		
	}
}
