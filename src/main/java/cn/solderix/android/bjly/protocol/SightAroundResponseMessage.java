/*
 * Parses a reply that lists sights, each of which may carry a distance. The "result" array of a
 * successful reply becomes a list of Sight objects, one per element, and each key is copied only
 * when it appears. The id is converted to Integer because json-simple yields numbers as Long;
 * every other field is kept as text. The list is allocated in the constructor, so getSightList
 * returns an empty list rather than null when nothing was parsed.
 */
package cn.solderix.android.bjly.protocol;

import cn.solderix.android.bjly.model.Sight;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class SightAroundResponseMessage extends ResponseMessage {

	ArrayList<Sight> sightList;
	
	public SightAroundResponseMessage(){
		sightList = new ArrayList<Sight>();
	}
	
	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		JSONArray resultObj = (JSONArray) obj.get("result");
		if(resultObj != null){
			int jsonSize = resultObj.size();
			
			for(int i = 0; i < jsonSize; i++){
				Sight sight = new Sight();
				JSONObject jSight = (JSONObject) resultObj.get(i);
				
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

				// Every element is appended, so parsing twice on the same object accumulates
				// entries.
				sightList.add(sight);
			}
		}	
	}

	public ArrayList<Sight> getSightList() {
		return sightList;
	}

}
