/*
 * Parses a product-list response. parseBody sets the inherited isPage flag, then creates one
 * Product per product element anywhere under the root. It fills each Product from that element's
 * direct children and appends it to the inherited mData list in document order. Every product
 * element yields an entry, even one with no recognised children.
 */
package cn.solderix.android.bjly.protocol.xml;

import cn.solderix.android.bjly.model.Product;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProductXmlParser extends XmlParser {
	//Logger
	private static final String TAG = "ProductXmlParser";

	// Response Body
	private static final String NODE_PRODUCT 					= "product";
	private static final String NODE_PRODUCT_SN 				= "productSn";
	private static final String NODE_PRODUCT_NAME 				= "productName";
	private static final String NODE_PRODUCT_CAT_ID 			= "catId";
	private static final String NODE_PRODUCT_SALES_PRICE 		= "salesPrice";
	private static final String NODE_PRODUCT_TETAIL_PRICE 		= "retailPrice";
	private static final String NODE_PRODUCT_PIC_URL 			= "picUrl";
	private static final String NODE_PRODUCT_HIT_NUM 			= "hit_num";
	private static final String NODE_PRODUCT_LAST_UPDATE 		= "last_update";

    private static final String NODE_PRODUCT_IS_PAGE 			= "isPage";



	public ProductXmlParser(){

	}

	protected void parseBody(Element root) {

        //取得是否是页结尾
		NodeList isPageRootList = root.getElementsByTagName(NODE_PRODUCT_IS_PAGE);
		Node  isPageNode=isPageRootList.item(0);
		Node  isPageText=isPageNode == null ? null : isPageNode.getChildNodes().item(0);
		// Only the value 1 sets isPage and every other integer clears it, the reverse test of the
		// order parser. A missing or empty isPage element clears it; non-integer text throws.
		int isPage=isPageText == null ? 0 : Integer.valueOf(isPageText.getTextContent());
		if(isPage==1)
		{
			this.isPage=true;
		}
		else
		{
			this.isPage=false;
		}

		// 1、取得产品节点列表
		NodeList productListXml = root.getElementsByTagName(NODE_PRODUCT);
		int size = productListXml.getLength();
		
		for (int i = 0; i < size; i++) {
			
			Node productXml = productListXml.item(i);
			Product product = new Product();

			// 2、取得Product子节点
			NodeList productNodes = productXml.getChildNodes();
			
			int length = productNodes.getLength();
			for (int index = 0; index < length; index++) {

				String name 	= 	productNodes.item(index).getNodeName();
				// Only direct children are read; text nodes named "#text" match no constant and
				// are skipped.
				String value 	= 	productNodes.item(index).getTextContent();
				
				if ( NODE_PRODUCT_SN.equals(name) ) {
					product.productSn = value;
				}
				else if ( NODE_PRODUCT_NAME.equals(name) ) {
					product.productName = value;
				}
				else if ( NODE_PRODUCT_CAT_ID.equals(name) ) {
					// catId, last_update and hit_num must be integer text; other text throws
					// NumberFormatException out of parseBody, leaving mData with only the products
					// already added.
					product.catId = Integer.valueOf(value);
				}
				else if ( NODE_PRODUCT_SALES_PRICE.equals(name) ) {
					// Divided by 100, e.g. "4500" gives 45.0.
					product.salesPrice = Float.valueOf(value) / 100;
				}
				else if ( NODE_PRODUCT_TETAIL_PRICE.equals(name) ) {
					product.retailPrice = Float.valueOf(value) / 100;
				}
				else if ( NODE_PRODUCT_PIC_URL.equals(name) ) {
					product.picUrl = value;
				}
				else if ( NODE_PRODUCT_LAST_UPDATE.equals(name) ) {
					product.timeStamp = Integer.valueOf(value);
				}
				else if ( NODE_PRODUCT_HIT_NUM.equals(name) ) {
					product.popularity = Integer.valueOf(value);
				}

			}

			mData.add(product);

		}
	}


}
