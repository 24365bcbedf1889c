/*
 * Reads a paged prize list into a single PrizeInfo and adds it to mData. The first isPage element
 * sets hasNextPage, and each prize element becomes a PrizeInfo.Prize appended to prizes. Child
 * nodes are walked through sibling links, and names that match no constant are skipped.
 */
package cn.solderix.android.bjly.protocol.xml;

import cn.solderix.android.bjly.model.xml.PrizeInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserPrizeXmlParser extends XmlParser {
	private static final String TAG = "UserPrizeXmlParser";
	
	private static final String NODE_HAS_NEXT = "isPage";
	private static final String NODE_PAGENUM = "pageNo";
	private static final String NODE_PRIZE      = "prize";
	private static final String NODE_PRIZE_ID   = "prizeId";
	private static final String NODE_PRIZE_NAME = "prizeName";
	private static final String NODE_PRIZE_CATID = "catId";
	private static final String NODE_PRIZE_TIME = "getTime";
	private static final String NODE_PRIZE_ISGRANT = "isGrant";
	
	@Override
	protected void parseBody(Element body) {
		
		PrizeInfo userPrize = new PrizeInfo();
		
		NodeList hasNextList = body.getElementsByTagName(NODE_HAS_NEXT);
		// If isPage is absent, or its text is not an integer, hasNextPage keeps the PrizeInfo
		// default because the exception is swallowed.
		if(hasNextList.getLength() > 0){
			Node 	hasNextNode = hasNextList.item(0);
			String 	hasNext = hasNextNode.getTextContent();
			int		nHasNext = 0;
			try{
				nHasNext = Integer.valueOf(hasNext);
				// Any non-zero value counts as true: "1" and "2" both give true, and "0" gives
				// false.
				userPrize.hasNextPage = nHasNext != 0;
			}
			catch(Exception ex){
				
			}
		}
		
		NodeList prizeList = body.getElementsByTagName(NODE_PRIZE);
		
		int size = prizeList.getLength();
		
		for(int i = 0; i < size; i++){
			Node prizeNode = prizeList.item(i);
			PrizeInfo.Prize  prize = new PrizeInfo.Prize();
			
			// Walking first-child and next-sibling visits the same direct children as
			// getChildNodes, including whitespace text nodes.
			for(Node node = prizeNode.getFirstChild(); node != null; node = node.getNextSibling()){
				String 	nodeName = node.getNodeName();
				String   nodeValue = node.getTextContent();
				
				if(nodeName.equals(NODE_PRIZE_ID)){
					prize.prizeId = nodeValue;
				}
				else if(nodeName.equals(NODE_PRIZE_NAME)){
					prize.prizeName = nodeValue;
				}
				else if(nodeName.equals(NODE_PRIZE_CATID)){
					prize.catId = nodeValue;	
				}
				else if(nodeName.equals(NODE_PRIZE_TIME)){
					prize.getTime = nodeValue;	
				}
				else if(nodeName.equals(NODE_PRIZE_ISGRANT)){
					// Only the exact text "1" grants the prize; "true", " 1" or empty text give
					// false.
					if(nodeValue.equals("1")){
						prize.isGrant = true;
					}
					else{
						prize.isGrant = false;
					}
				}	
			}
			// Appended even if the prize had no recognised children, so prizes keeps one entry per
			// prize element.
			userPrize.prizes.add(prize);
		}
		
		mData.add(userPrize);
	}
}
