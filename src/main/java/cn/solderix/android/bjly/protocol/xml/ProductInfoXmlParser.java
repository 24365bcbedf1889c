/*
 * Reads a product-detail response into a single ProductInfo. parseBody takes only the first
 * product element under the root and copies each recognised child element into the productInfo
 * field, converting prices and integer codes. It then appends productInfo to the inherited mData
 * list only when its state is 1. The ProductInfo is created once with the parser, so each
 * parseBody call writes into that same object. When no product element exists, the method returns
 * early and mData is not touched.
 */
package cn.solderix.android.bjly.protocol.xml;

import cn.solderix.android.bjly.model.xml.ProductInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProductInfoXmlParser extends XmlParser {
    //Logger
    private final static String TAG = "ProductInfoXmlParser";

    // Response Body -- Product Info
    private static final String NODE_PRODUCT 					= "product";
    private static final String NODE_PRODUCT_SN 				= "productSn";
    private static final String NODE_PRODUCT_NAME 				= "productName";
    private static final String NODE_PRODUCT_SALES_PRICE 		= "salesPrice";
    private static final String NODE_PRODUCT_TETAIL_PRICE 		= "retailPrice";
    private static final String NODE_PRODUCT_STATE 				= "state";
    private static final String NODE_PRODUCT_TICKET_TIME 		= "ticketTime";
    private static final String NODE_PRODUCT_TICKET_TYPE 		= "ticketType";
    private static final String NODE_PRODUCT_TICKET_TIME_TYPE 	= "ticketTimeType";
    private static final String NODE_PRODUCT_TICKET_TIME_INFO 	= "ticketTimeInfo";
    private static final String NODE_PRODUCT_VALID_TIME 		= "productValidTime";
    private static final String NODE_PRODUCT_OPEN_TIME 		= "openTime";
    private static final String NODE_PRODUCT_URL 				= "url";
    private static final String NODE_PRODUCT_PFNER_INFO 		= "pfnerInfo";
    private static final String NODE_PRODUCT_PRODUCT_DESC 	    = "productDesc";
    private static final String NODE_PRODUCT_COST_INCLUDE 	    = "costIncludes";
    private static final String NODE_PRODUCT_CONFIRM_INFO 		= "confirmInfo";
    private static final String NODE_PRODUCT_IMPORT_INFO 		= "importInfo";
    private static final String NODE_PRODUCT_USER_INFO 		= "usedInfo";
    private static final String NODE_PRODUCT_JOIN_INFO 		= "joinInfo";
    private static final String NODE_PRODUCT_REFUND_INFO 		= "refundInfo";
    private static final String NODE_PRODUCT_SAVE 				= "save";
    private static final String NODE_PRODUCT_OTHER_INFO 		= "otherInfo";
    private static final String NODE_PRODUCT_DISCOUNT 			= "discount";
    private static final String NODE_PRODUCT_STOCK_NUMBER		= "stockNumber";

    /**
     * Single result object kept across parseBody calls; fields missing from a response keep
     * whatever an earlier call or the ProductInfo defaults left in them.
     */
    ProductInfo	productInfo = new ProductInfo();

    public ProductInfoXmlParser(){
    }

    protected void parseBody(Element root) {

        // 获取节点相对象Product节点
        NodeList productInfoXml = root.getElementsByTagName(NODE_PRODUCT);
        productInfoXml.getLength();

        // Get Single Node
        Node productXml = productInfoXml.item(0);
        if ( productXml == null ) {
            return;
        }

        // 取得Product子节点
        NodeList productInfoNodeXml = productXml.getChildNodes();

        int length1=productInfoNodeXml.getLength();
        for (int index = 0; index < length1; index++) {

            // Text children such as whitespace are named "#text" and fall through every branch.
            String name 	= 	productInfoNodeXml.item(index).getNodeName();
            String value 	= 	productInfoNodeXml.item(index).getTextContent();

            if ( name.equals(NODE_PRODUCT_SN) ) {
                productInfo.productSn = value;
            }
            else if ( name.equals(NODE_PRODUCT_NAME) ) {
                productInfo.productName = value;
            }
            else if ( name.equals(NODE_PRODUCT_SALES_PRICE) ) {
                // Prices are divided by 100, e.g. "12800" becomes 128.0; non-numeric text throws
                // NumberFormatException and ends parsing with the later fields unset.
                productInfo.salesPrice = Float.valueOf(value) / 100;
            }
            else if ( name.equals(NODE_PRODUCT_TETAIL_PRICE) ) {
                productInfo.retailPrice = Float.valueOf(value) / 100;
            }
            else if ( name.equals(NODE_PRODUCT_STATE) ) {
                // state, ticketType and ticketTimeType must hold integer text; anything else
                // throws rather than being skipped.
                productInfo.state = Integer.valueOf(value);
            }
            else if ( name.equals(NODE_PRODUCT_TICKET_TIME) ) {
                productInfo.ticketTime = value;
            }
            else if ( name.equals(NODE_PRODUCT_TICKET_TYPE) ) {
                productInfo.ticketType = Integer.valueOf(value);
            }
            else if ( name.equals(NODE_PRODUCT_TICKET_TIME_TYPE) ) {
                productInfo.ticketTimeType = Integer.valueOf(value);
            }
            else if ( name.equals(NODE_PRODUCT_VALID_TIME) ) {
                productInfo.productValidTime = value;
            }
            else if ( name.equals(NODE_PRODUCT_OPEN_TIME) ) {
                productInfo.openTime = value;
            }
            else if ( name.equals(NODE_PRODUCT_URL) )
            {
                // A new one-element array is made for each url element, so when several appear
                // only the last value survives.
                productInfo.url = new String[1];
                productInfo.url[0] = value;
            }
            else if ( name.equals(NODE_PRODUCT_PFNER_INFO) ) {
                productInfo.pfnerInfo = value;
            }
            else if ( name.equals(NODE_PRODUCT_PRODUCT_DESC) ) {
                productInfo.productDesc = value;
            }
            else if ( name.equals(NODE_PRODUCT_COST_INCLUDE) ) {
                productInfo.costIncludes = value;
            }
            else if ( name.equals(NODE_PRODUCT_CONFIRM_INFO) ) {
                productInfo.confirmInfo = value;
            }
            else if ( name.equals(NODE_PRODUCT_IMPORT_INFO) ) {
                productInfo.importInfo = value;
            }
            else if ( name.equals(NODE_PRODUCT_USER_INFO) ) {
                productInfo.usedInfo = value;
            }
            else if ( name.equals(NODE_PRODUCT_JOIN_INFO) ) {
                productInfo.joinInfo = value;
            }
            else if ( name.equals(NODE_PRODUCT_REFUND_INFO) ) {
                productInfo.refundInfo = value;
            }
            else if ( name.equals(NODE_PRODUCT_OTHER_INFO) ) {
                productInfo.otherInfo = value;
            }else if ( name.equals(NODE_PRODUCT_STOCK_NUMBER) ) {
                // Unlike the other integer fields, stockNumber is trimmed first so surrounding
                // whitespace is accepted. A parse failure is caught and printed, leaving
                // stockNumber unchanged while parsing carries on.
                try{
                    productInfo.stockNumber = Integer.valueOf(value.trim());
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }

            }
        }

        // 只解析上架的商品
        if ( productInfo.state == 1 ) {
            mData.add(productInfo);
        }
    }


}
