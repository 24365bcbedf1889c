/*
 * Parses a successful sight search reply whose "result" object holds paging counts plus two
 * arrays, "search" and "hot". Elements of both arrays are mapped to Sight objects in the same way
 * and appended to one shared list, search results first and hot ones after, so the list alone does
 * not tell the two groups apart. Either array may be missing, and a missing array is simply
 * skipped. The list is allocated in the constructor, so getSightList returns an empty list rather
 * than null.
 */
package cn.solderix.android.bjly.protocol;

import cn.solderix.android.bjly.model.Sight;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class SightResponseMessage extends ResponseMessage {

	/**
	 * Both counts are filled from the reply's Page and RecordCount keys and stay 0 when those keys
	 * are absent.
	 */
	int pageSize;
	int recordCount;
	ArrayList<Sight> sightList;
	
	public SightResponseMessage(){
		// One list holds both arrays. It is never cleared, so a second parse on the same object
		// appends to it.
		sightList = new ArrayList<Sight>();
	}
	
	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		JSONObject resultObj = (JSONObject) obj.get("result");
		if(resultObj != null){
			
			if(resultObj.containsKey("RecordCount"))
				recordCount = Integer.parseInt(String.valueOf(resultObj.get("RecordCount")));
			if(resultObj.containsKey("Page"))
				pageSize = Integer.parseInt(String.valueOf(resultObj.get("Page")));
			
			// get returns null for a missing key, so this null check does the work of containsKey.
			// A value that is not an array makes the cast throw.
			JSONArray searchArray = (JSONArray) resultObj.get("search");
			if(searchArray != null){
				for(int i = 0; i < searchArray.size(); i++){
					Sight sight = new Sight();
					
					JSONObject jSight = (JSONObject) searchArray.get(i);
					if(jSight.containsKey("sId")){
						Object sId = jSight.get("sId");
						// json-simple parses whole numbers as Long
						sight.setsId(sId instanceof Number ? Integer.valueOf(((Number) sId).intValue()) : (Integer) sId);
					}
					if(jSight.containsKey("sTitle"))
						sight.setsTitle(String.valueOf(jSight.get("sTitle")));
					if(jSight.containsKey("sImpression"))
						sight.setsImpression(String.valueOf(jSight.get("sImpression")));
					if(jSight.containsKey("sTag"))
						sight.setsTag(String.valueOf(jSight.get("sTag")));
					if(jSight.containsKey("sCommentCount"))
						sight.setsCommentCount(String.valueOf(jSight.get("sCommentCount")));
					if(jSight.containsKey("signCount"))
						sight.setSignCount(String.valueOf(jSight.get("signCount")));
					if(jSight.containsKey("sUrl"))
						sight.setsUrl(String.valueOf(jSight.get("sUrl")));
					if(jSight.containsKey("logintude"))
						sight.setLogintude(String.valueOf(jSight.get("logintude")));
					if(jSight.containsKey("latitude"))
						sight.setLatitude(String.valueOf(jSight.get("latitude")));
					if(jSight.containsKey("address"))
						sight.setAddress(String.valueOf(jSight.get("address")));
					if(jSight.containsKey("sDistance"))
						sight.setsDistance(String.valueOf(jSight.get("sDistance")));
					
					// Search results are appended before the hot list, so they take the first
					// indexes: 3 search and 2 hot entries give indexes 0-2 and 3-4.
					sightList.add(sight);
				}
			}
			
			// Uses the same key mapping as the search loop above; a change to one loop's key
			// handling must be mirrored in the other to keep both groups consistent.
			JSONArray hotArray = (JSONArray) resultObj.get("hot");
			if(hotArray != null){
				for(int i = 0; i < hotArray.size(); i++){
					Sight sight = new Sight();
					
					JSONObject jSight = (JSONObject) hotArray.get(i);
					
					if(jSight.containsKey("sId")){
						Object sId = jSight.get("sId");
						// json-simple parses whole numbers as Long
						sight.setsId(sId instanceof Number ? Integer.valueOf(((Number) sId).intValue()) : (Integer) sId);
					}
					if(jSight.containsKey("sTitle"))
						sight.setsTitle(String.valueOf(jSight.get("sTitle")));
					if(jSight.containsKey("sImpression"))
						sight.setsImpression(String.valueOf(jSight.get("sImpression")));
					if(jSight.containsKey("sTag"))
						sight.setsTag(String.valueOf(jSight.get("sTag")));
					if(jSight.containsKey("sCommentCount"))
						sight.setsCommentCount(String.valueOf(jSight.get("sCommentCount")));
					if(jSight.containsKey("signCount"))
						sight.setSignCount(String.valueOf(jSight.get("signCount")));
					if(jSight.containsKey("sUrl"))
						sight.setsUrl(String.valueOf(jSight.get("sUrl")));
					if(jSight.containsKey("logintude"))
						sight.setLogintude(String.valueOf(jSight.get("logintude")));
					if(jSight.containsKey("latitude"))
						sight.setLatitude(String.valueOf(jSight.get("latitude")));
					if(jSight.containsKey("address"))
						sight.setAddress(String.valueOf(jSight.get("address")));
					if(jSight.containsKey("sDistance"))
						sight.setsDistance(String.valueOf(jSight.get("sDistance")));
					
					// Hot entries follow the search entries in the same list.
					sightList.add(sight);
				}
			}
		}		
	}

	public ArrayList<Sight> getSightList() {
		return sightList;
	}

}
