/*
 * Builds one ResourceInfo from a response body and adds it to mData. First, every product element
 * becomes a ResourceInfo.Product appended to the products list. Then the children of the first
 * resource element fill the resource's own fields. Child elements are matched by exact name
 * against the constants below, and any other node, including whitespace text, is ignored. Prices
 * arrive in hundredths and are divided by 100. Numeric fields use valueOf, so non-numeric text
 * throws NumberFormatException out of parseBody.
 */
package cn.solderix.android.bjly.protocol.xml;

import cn.solderix.android.bjly.model.xml.ResourceInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourceInfoXmlParser extends XmlParser {
	private static final String TAG = "ResourceInfoXmlParser";
	/**
	 * Tag names matched exactly. The resource and product lookups use getElementsByTagName, which
	 * matches elements at any depth below the body.
	 */
	private static final String NODE_RESOURCE = "resource";
	private static final String NODE_RESOURCE_ID = "resourceId";
	private static final String NODE_RESOURCE_NAME = "resourceName";
	private static final String NODE_RESOURCE_LEVEL = "level";
	private static final String NODE_RESOURCE_CAT_ID = "categoryIds";
	private static final String NODE_RESOURCE_TELEPHONE = "telephone";
	private static final String NODE_RESOURCE_PROVINCE_NAME = "provinceName";
	private static final String NODE_RESOURCE_CITY_NAME = "cityName";
	private static final String NODE_RESOURCE_AREA_NAME = "areaName";
	private static final String NODE_RESOURCE_ADDRESS = "address";
	private static final String NODE_RESOURCE_DESCRIPTION = "description";
	private static final String NODE_RESOURCE_TRAFFIC = "traffic";
	private static final String NODE_RESOURCE_LIVE_INFO = "liveInfo";
	private static final String NODE_RESOURCE_QUALIFICATION = "qualification";
	private static final String NODE_RESOURCE_TOURIST_SEASON = "touristSeason";
	private static final String NODE_RESOURCE_GUEST_PROMPT = "guestPrompt";
	private static final String NODE_RESOURCE_PIC_URL = "url";
	private static final String NODE_PRODUCT = "product";
	private static final String NODE_PRODUCT_SN = "productSn";
	private static final String NODE_PRODUCT_NAME = "productName";
	private static final String NODE_PRODUCT_SALES_PRICE = "salesPrice";
	private static final String NODE_PRODUCT_TETAIL_PRICE = "retailPrice";
	private static final String NODE_PRODUCT_STATE = "state";
	private static final String NODE_PRODUCT_TICKET_TIME_INFO = "ticketTimeInfo";
	private static final String NODE_PRODUCT_TICKET_TYPE = "ticketType";
	private static final String NODE_PRODUCT_TICKET_TIME_TYPE = "ticketTimeType";
	private static final String NODE_PRODUCT_COST_INCLUDE = "costIncludes";
	private static final String NODE_PRODUCT_IMPORT_INFO = "importInfo";
	private static final String NODE_PRODUCT_PFNER_INFO = "pfnerInfo";
	private static final String NODE_PRODUCT_CHECKING_GATE = "checkingGate";
	private static final String NODE_PRODUCT_USER_INFO = "usedInfo";
	private static final String NODE_PRODUCT_DESC = "productDesc";
	private static final String NODE_PRODUCT_IS_TRUE = "isTrue";
	private static final String NODE_PRODUCT_DISCOUNT = "discount";
	private static final String NODE_PRODUCT_SAVE = "save";
	private static final String NODE_PRODUCT_OTHER_INFO = "otherInfo";
	private static final String NODE_RESOURCE_OPEN_TIME = "openTime";
	private static final String NODE_RESOURCE_BUS_INFO = "busInfo";
	/**
	 * Matched exactly as spelled here; its value is stored in resourceInfo.longitude.
	 */
	private static final String NODE_RESOURCE_LONNGITUDE = "lonngitude";
	private static final String NODE_RESOURCE_LATITUDE = "latitude";
	
	@Override
	protected void parseBody(Element body) {
		ResourceInfo resourceInfo = new ResourceInfo();
		// Returns product elements from anywhere below the root in document order, so products
		// nested inside other elements are collected too.
		NodeList productsXml = body.getElementsByTagName(NODE_PRODUCT);
		
		int size = productsXml.getLength();
		
		// The size check only chooses between filling the list and setting it to null below; with
		// zero products the loop would add nothing anyway.
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				Node productXml = productsXml.item(i);
				ResourceInfo.Product product = new ResourceInfo.Product();
				
				// The child list includes text nodes such as indentation whitespace; their name is
				// #text, so they fall through every branch.
				NodeList xmlProductItem = productXml.getChildNodes();
				int length = xmlProductItem.getLength();
				
				for (int index = 0; index < length; index++) {
					String name = xmlProductItem.item(index).getNodeName();
					// getTextContent joins the text of all descendants, so a child with nested
					// elements yields their concatenated text.
					String value = xmlProductItem.item(index).getTextContent();
					
					// Each branch overwrites its field, so if a tag appears twice in one product
					// the last occurrence wins.
					if (name.equals(NODE_PRODUCT_SN)) {
						product.productSn = value;
					} else if (name.equals(NODE_PRODUCT_NAME)) {
						product.productName = value;
					} else if (name.equals(NODE_PRODUCT_SALES_PRICE)) {
						// Price text is in hundredths: "1250" becomes 1250f / 100 = 12.5f.
						// Float.valueOf trims surrounding whitespace but throws on empty text.
						product.salesPrice = Float.valueOf(value) / 100;
					} else if (name.equals(NODE_PRODUCT_TETAIL_PRICE)) {
						product.retailPrice = Float.valueOf(value) / 100;
					} else if (name.equals(NODE_PRODUCT_STATE)) {
						// Integer.valueOf does not trim, so "1 " or an empty element throws
						// NumberFormatException, which parse() does not catch.
						product.state = Integer.valueOf(value);
					} else if (name.equals(NODE_PRODUCT_TICKET_TIME_INFO)) {
						product.ticketTimeInfo = value;
					} else if (name.equals(NODE_PRODUCT_TICKET_TYPE)) {
						product.ticketType = Integer.valueOf(value);
					} else if (name.equals(NODE_PRODUCT_TICKET_TIME_TYPE)) {
						product.ticketTimeType = Integer.valueOf(value);
					} else if (name.equals(NODE_PRODUCT_COST_INCLUDE)) {
						product.costInclude = value;
					} else if (name.equals(NODE_PRODUCT_IMPORT_INFO)) {
						product.importInfo = value;
					} else if (name.equals(NODE_PRODUCT_PFNER_INFO)) {
						product.pfnerInfo = value;
					} else if (name.equals(NODE_PRODUCT_CHECKING_GATE)) {
						product.checkGate = value;
					} else if (name.equals(NODE_PRODUCT_USER_INFO)) {
						product.usedInfo = value;
					} else if (name.equals(NODE_PRODUCT_DESC)) {
						product.productDesc = value;
					} else if (name.equals(NODE_PRODUCT_IS_TRUE)) {
						product.isTrue = Integer.valueOf(value);
					} else if (name.equals(NODE_PRODUCT_OTHER_INFO)) {
						product.otherInfo = value;
					}
				}
				
				// Appended even if none of its children matched, leaving that product's fields at
				// their defaults.
				resourceInfo.products.add(product);
			}
		} else {
			// With no product elements the list is replaced by null rather than left empty, so
			// readers of products must check for null before iterating.
			resourceInfo.products = null;
		}
		
		NodeList resourcesinfo = body.getElementsByTagName(NODE_RESOURCE);
		int listNum = resourcesinfo.getLength();
			// Only the first resource element is read; any later ones are ignored.
			Node resourceXml = resourcesinfo.item(0);
			NodeList resourceInfoXml = resourceXml.getChildNodes();
			int length2 = resourceInfoXml.getLength();
			for(int index = 0; index < length2; index++){
				String itemName = resourceInfoXml.item(index).getNodeName();
				String itemValue = resourceInfoXml.item(index).getTextContent();
				
				if (itemName.equals(NODE_RESOURCE_ID)) {
					resourceInfo.resourceId = Integer.valueOf(itemValue);
				} else if (itemName.equals(NODE_RESOURCE_NAME)) {
					resourceInfo.resourceName = itemValue;
				} else if (itemName.equals(NODE_RESOURCE_LEVEL)) {
					resourceInfo.level = Integer.valueOf(itemValue);
				} else if (itemName.equals(NODE_RESOURCE_CAT_ID)) {
					// Stored as an int here, whereas ResourcesXmlParser keeps the same tag as a
					// String; a value such as "1,2" throws NumberFormatException here.
					resourceInfo.categoryIds = Integer.valueOf(itemValue);
				} else if (itemName.equals(NODE_RESOURCE_TELEPHONE)) {
					resourceInfo.telephone = itemValue;
				} else if (itemName.equals(NODE_RESOURCE_PROVINCE_NAME)) {
					resourceInfo.provinceName = itemValue;
				} else if (itemName.equals(NODE_RESOURCE_CITY_NAME)) {
					resourceInfo.cityName = itemValue;
				} else if (itemName.equals(NODE_RESOURCE_AREA_NAME)) {
					resourceInfo.areaName = itemValue;
				} else if (itemName.equals(NODE_RESOURCE_ADDRESS)) {
					resourceInfo.address = itemValue;
				} else if (itemName.equals(NODE_RESOURCE_DESCRIPTION)) {
					resourceInfo.description = itemValue;
				} else if (itemName.equals(NODE_RESOURCE_TRAFFIC)) {
					resourceInfo.traffic = itemValue;
				} else if (itemName.equals(NODE_RESOURCE_LIVE_INFO)) {
					resourceInfo.liveInfo = itemValue;
				} else if (itemName.equals(NODE_RESOURCE_QUALIFICATION)) {
					resourceInfo.qualification = itemValue;
				} else if (itemName.equals(NODE_RESOURCE_TOURIST_SEASON)) {
					resourceInfo.touristSeason = itemValue;
				} else if (itemName.equals(NODE_RESOURCE_GUEST_PROMPT)) {
					resourceInfo.guestPrompt = itemValue;
				} else if (itemName.equals(NODE_RESOURCE_PIC_URL)) {
					resourceInfo.url = itemValue;
				} else if (itemName.equals(NODE_RESOURCE_OPEN_TIME)) {
					resourceInfo.openTime = itemValue;
				} else if (itemName.equals(NODE_RESOURCE_BUS_INFO)) {
					resourceInfo.busInfo = itemValue;
				} else if (itemName.equals(NODE_RESOURCE_LONNGITUDE)) {
					resourceInfo.longitude = Double.valueOf(itemValue);
				} else if (itemName.equals(NODE_RESOURCE_LATITUDE)) {
					resourceInfo.latitude = Double.valueOf(itemValue);
				}
			}
		
		// Exactly one ResourceInfo is added per parseBody call, after whatever mData already
		// holds.
		mData.add(resourceInfo);
	}
	
}
