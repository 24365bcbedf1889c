/*
 * Reads favorite elements into RemoteFavorite objects and appends those whose categoryId is 1 or 3
 * to the inherited mData collection in document order. Direct children are matched by tag name.
 * The ids are parsed as integers and productId, title and iconUrl are copied as text. Other
 * children, including whitespace text, are skipped.
 */
package cn.solderix.android.bjly.protocol.xml;

import cn.solderix.android.bjly.model.xml.RemoteFavorite;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FavoriteResourceXmlParser extends XmlParser {
	private static final String TAG = "FavoriteResourceXmlParser";

	private static final String NODE_FAVORITE = "favorite";

	private static final String NODE_FAVORITE_ID = "favoriteId";
	private static final String NODE_FAVORITE_CATEGORY_ID = "categoryId";
	private static final String NODE_FAVORITE_RESOURCE_ID = "productId";
	private static final String NODE_FAVORITE_TITLE = "title";
	private static final String NODE_FAVORITE_ICONURL = "iconUrl";

	@Override
	protected void parseBody(Element root) {

		NodeList favoriteListXml = root.getElementsByTagName(NODE_FAVORITE);

		int size = favoriteListXml.getLength();
		int catId = 0;
		for (int index = 0; index < size; index++) {
			Node favoriteXml = favoriteListXml.item(index);
			RemoteFavorite favorite = new RemoteFavorite();
			// Cleared for every favorite: without a categoryId child the value stays 0, fails the
			// filter below, and the entry is discarded.
			catId = 0;
			NodeList favoriteNodes = favoriteXml.getChildNodes();
			int length = favoriteNodes.getLength();
			for ( int i = 0 ; i < length ; i++ ) {
				String name = favoriteNodes.item(i).getNodeName();
				String value = favoriteNodes.item(i).getTextContent();
				if ( NODE_FAVORITE_CATEGORY_ID.equals(name)) {
					favorite.categoryId = Integer.valueOf(value);
					// Non-numeric text here or in favoriteId throws NumberFormatException out of
					// parseBody.
					catId = Integer.valueOf(value);
				} else if ( NODE_FAVORITE_ID.equals(name)) {
					favorite.favoriteId = Integer.valueOf(value);
				} else if ( NODE_FAVORITE_RESOURCE_ID.equals(name)) {
					favorite.productId = value;
				} else if ( NODE_FAVORITE_TITLE.equals(name)) {
					favorite.title = value;
				} else if ( NODE_FAVORITE_ICONURL.equals(name)) {
					favorite.iconUrl = value;
				}
			}
			if ( catId == 1 || catId == 3 ) { // keep only categories 1 and 3
				mData.add(favorite);
			}
		}
	}
}
