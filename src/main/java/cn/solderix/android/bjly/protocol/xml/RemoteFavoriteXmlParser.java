/*
 * Parses a favorites response. parseBody creates one RemoteFavorite for each favorite element
 * anywhere under the root and copies its recognised direct children into it. Each one is appended
 * to the inherited mData list in document order.
 */
package cn.solderix.android.bjly.protocol.xml;

import cn.solderix.android.bjly.model.xml.RemoteFavorite;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RemoteFavoriteXmlParser extends XmlParser {
    //Logger
    private final static String TAG = "RemoteFavoriteXmlParser";

    // Response Body
    private final static String NODE_FAVORITE = "favorite";
    private final static String NODE_FAVORITE_CATEGORY_ID = "categoryId";
    private final static String NODE_FAVORITE_ID = "favoriteId";
    private final static String NODE_FAVORITE_PRODUCT_ID = "productId";
    private final static String NODE_FAVORITE_TITLE = "title";
    private final static String NODE_FAVORITE_ICONURL = "iconUrl";

    public RemoteFavoriteXmlParser(){
    }


    protected void parseBody(Element root) {

        // 1、取得收藏节点
        NodeList favoriteListXml = root.getElementsByTagName(NODE_FAVORITE);
        int size = favoriteListXml.getLength();

        // 2、遍历所有favorite节点，将值赋给收藏
        for (int i = 0; i < size; i++) {

            Node favoriteXml = favoriteListXml.item(i);
            RemoteFavorite favorite = new RemoteFavorite();

            // 3、取得Favorite子节点
            NodeList favoriteNodes = favoriteXml.getChildNodes();

            int length = favoriteNodes.getLength();
            for (int index = 0; index < length; index++) {

                // Whitespace text children are named "#text" and match no constant.
                String name 	= 	favoriteNodes.item(index).getNodeName();
                String value 	= 	favoriteNodes.item(index).getTextContent();

                if ( NODE_FAVORITE_CATEGORY_ID.equals(name) ) {
                    // categoryId and favoriteId must be integer text, otherwise
                    // NumberFormatException ends parsing, while productId is stored as plain text.
                    favorite.categoryId = Integer.valueOf(value);
                }
                else if ( NODE_FAVORITE_ID.equals(name) ) {
                    favorite.favoriteId = Integer.valueOf(value);
                }
                else if ( NODE_FAVORITE_PRODUCT_ID.equals(name) ) {
                    favorite.productId = value;
                }
                else if ( NODE_FAVORITE_TITLE.equals(name) ) {
                    favorite.title = value;
                }
                else if ( NODE_FAVORITE_ICONURL.equals(name) ) {
                    favorite.iconUrl = value;
                }
            }

            // Appended even when no child matched, so each favorite element gives exactly one
            // entry.
            mData.add(favorite);
        }
    }
}
