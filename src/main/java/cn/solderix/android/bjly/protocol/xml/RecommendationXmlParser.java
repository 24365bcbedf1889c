/*
 * Parses a recommendation response for one category. parseBody reads the first catId element into
 * the inherited catId field. It then creates a Recommendation for each product element anywhere
 * under the root, tags it with that category and fills it from the element's direct children. Each
 * one is appended to the inherited mData list.
 */
package cn.solderix.android.bjly.protocol.xml;

import cn.solderix.android.bjly.model.Recommendation;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RecommendationXmlParser extends XmlParser {
    //Logger
    private static final String TAG = "ProductXmlParser";

    private static final int RECOMMENDATION_HOTEL = 3;
    private static final int RECOMMENDATION_ROUTE = 2;
    private static final int RECOMMENDATION_SCENIC = 1;

    // Response Body
    private static final String NODE_CAT_ID 				= "catId";
    private static final String NODE_PRODUCT 					= "product";
    private static final String NODE_PRODUCT_SN 				= "productSn";
    private static final String NODE_PRODUCT_NAME 				= "productName";
    private static final String NODE_PRODUCT_URL				= "iconUrl";
    private static final String NODE_PRODUCT_PRICE 			= "price";
    private static final String NODE_PRODUCT_DESC 			= "desc";


    public RecommendationXmlParser(){
    }

    protected void parseBody(Element root) {

        // 1、取得产品类型
        NodeList xmlNodeList = root.getElementsByTagName( NODE_CAT_ID );
        Node catIdXmlBody = xmlNodeList.item(0);
        // The root must contain a catId element whose first child holds integer text. If the
        // element is missing or has no child, this line throws NullPointerException, and
        // non-numeric text throws NumberFormatException, before any product is read.
        this.catId = Integer.valueOf( catIdXmlBody.getChildNodes().item(0).getTextContent() );

        // 2、取得产品节点列表
        NodeList productListXml = root.getElementsByTagName(NODE_PRODUCT);
        int size = productListXml.getLength();

        for (int i = 0; i < size; i++) {

            Node productXml = productListXml.item(i);
            Recommendation recommendation = new Recommendation();

            // Values 1, 2 and 3 map to the scenic, route and hotel constants, which carry the same
            // numbers; any other catId leaves recommendation.catId at its default.
            if( this.catId == 1){
                recommendation.catId = RECOMMENDATION_SCENIC;
            }
            else if( this.catId == 2){
                recommendation.catId = RECOMMENDATION_ROUTE;
            }
            else if( this.catId == 3){
                recommendation.catId = RECOMMENDATION_HOTEL;
            }

            // 3、取得Product子节点
            NodeList productNodes = productXml.getChildNodes();

            int length = productNodes.getLength();
            for (int index = 0; index < length; index++) {

                String name 	= 	productNodes.item(index).getNodeName();
                // Text children named "#text" fall through every branch below.
                String value 	= 	productNodes.item(index).getTextContent();

                if ( NODE_PRODUCT_SN.equals(name) ) {
                    recommendation.sn = value;
                }
                else if ( NODE_PRODUCT_NAME.equals(name) ) {
                    recommendation.name = value;
                }
                else if ( NODE_PRODUCT_URL.equals(name) ) {
                    recommendation.url = value;
                }
                else if ( NODE_PRODUCT_PRICE.equals(name) ) {
                    // Divided by 100, e.g. "15800" gives 158.0; non-numeric text throws
                    // NumberFormatException out of parseBody.
                    recommendation.price = Float.valueOf(value) / 100;
                }
                else if ( NODE_PRODUCT_DESC.equals(name)) {
                    recommendation.desc= value;
                }
            }

            mData.add(recommendation);
        }
    }
}
