/*
 * Turns a list response into Resource objects. It first reads the isPage flag into the inherited
 * isPage field. It then maps each resource element's children onto a new Resource and appends it
 * to mData in document order. Children whose names match no constant, including whitespace text
 * nodes, are skipped.
 */
package cn.solderix.android.bjly.protocol.xml;

import android.text.TextUtils;

import cn.solderix.android.bjly.model.Resource;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourcesXmlParser extends XmlParser {
	private static final String TAG = "ResourcesXmlParser";
	private static final String NODE_RESOURCE = "resource";
	private static final String NODE_RESOURCE_ID = "resourceId";
	private static final String NODE_RESOURCE_NAME = "resourceName";
	private static final String NODE_RESOURCE_LEVEL = "level";
	private static final String NODE_RESOURCE_CAT_ID = "categoryIds";
	private static final String NODE_RESOURCE_ADDRESS = "address";
	private static final String NODE_RESOURCE_POPULARITY = "sort_order";
	private static final String NODE_RESOURCE_PIC_URL = "url";
	private static final String NODE_RESOURCE_PRICE = "price_rise";
	private static final String NODE_RESOURCE_TIME_STAMP = "last_time";
	private static final String NODE_RESOURCE_IS_PAGE = "isPage";

	@Override
	protected void parseBody(Element body) {
		// A missing or empty isPage element clears isPage.
		Node resourceIs = body.getElementsByTagName(NODE_RESOURCE_IS_PAGE).item(0);
		// The text comes from the element's first child node. An element with no children falls
		// back to "0".
		Node resourceText = resourceIs == null ? null : resourceIs.getChildNodes().item(0);
		String nodeText = resourceText == null ? "0" : resourceText.getTextContent();
		// Only the value 1 sets isPage: "1" gives true, while "0" or "2" give false. Non-numeric
		// text throws NumberFormatException before any resource is read.
		if(Integer.valueOf(nodeText) == 1){
			isPage = true;
		}else{
			isPage = false;
		}
		NodeList resourcesinfo = body.getElementsByTagName(NODE_RESOURCE);
		int listNum = resourcesinfo.getLength();
		for(int g = 0; g < listNum; g++){
			Node resourceXml = resourcesinfo.item(g);
			Resource resource = new Resource();
			NodeList ResourceNodes = resourceXml.getChildNodes();
			int size = ResourceNodes.getLength();
			for(int i = 0; i < size; i++){
				String name = ResourceNodes.item(i).getNodeName();
				String value = ResourceNodes.item(i).getTextContent();
				// A repeated tag overwrites the earlier value, so the last occurrence wins.
				if(NODE_RESOURCE_ID.equals(name)){
					resource.resourceId = Integer.valueOf(value);
				}else if(NODE_RESOURCE_NAME.equals(name)){
					resource.resourceName = value;
				}else if(NODE_RESOURCE_CAT_ID.equals(name)){
					resource.categoryIds = value;
				}else if(NODE_RESOURCE_LEVEL.equals(name)){
					// An empty level keeps the Resource default instead of storing an empty
					// string.
					if(!TextUtils.isEmpty(value)){
						resource.level = value;
					}
				}else if(NODE_RESOURCE_ADDRESS.equals(name)){
					resource.address = value;
				}else if(NODE_RESOURCE_PRICE.equals(name)){
					// Unlike the product prices in the other parsers, this value is stored as sent
					// and is not divided by 100.
					resource.price_rise = Float.valueOf(value);
				}else if(NODE_RESOURCE_PIC_URL.equals(name)){
					resource.url = value;
				}else if(NODE_RESOURCE_TIME_STAMP.equals(name)){
					resource.timeStamp = Integer.valueOf(value);
				}else if(NODE_RESOURCE_POPULARITY.equals(name)){
					resource.popularity = Integer.valueOf(value);
				}
			}
			// Appended even when no child matched, so the list holds one entry per resource
			// element.
			mData.add(resource);
		}
	}
}
