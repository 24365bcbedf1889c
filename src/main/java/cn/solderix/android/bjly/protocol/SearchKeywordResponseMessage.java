/*
 * Turns the "result" array of a successful keyword search reply into a list of Sciens entries, one
 * per element, copying only the keys that are present. The list is created inside parseBody, so
 * getSciensList returns null until a reply with a "result" array has been parsed.
 */
package cn.solderix.android.bjly.protocol;

import cn.solderix.android.bjly.model.Sciens;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class SearchKeywordResponseMessage extends ResponseMessage {

	/**
	 * Null until parseBody finds a "result" array, so callers must handle null.
	 */
	ArrayList<Sciens> sciensList = null;
	
	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		JSONArray resultArray = (JSONArray) obj.get("result");
		if (resultArray != null) {
			// A new list for each parse, so earlier results are discarded.
			sciensList = new ArrayList<Sciens>();
			for (int i = 0; i < resultArray.size(); i++) {
				Sciens sciens = new Sciens();
				
				JSONObject jsonObj = (JSONObject)resultArray.get(i);
				
				// Keys are copied only when present, leaving the Sciens defaults otherwise; the
				// key spellings must match the server's exactly.
				if(jsonObj.containsKey("eId"))
					sciens.seteId(String.valueOf(jsonObj.get("eId")));
				if(jsonObj.containsKey("catid"))
					sciens.setCatid(String.valueOf(jsonObj.get("catid")));
				if(jsonObj.containsKey("eName"))
					sciens.seteName(String.valueOf(jsonObj.get("eName")));
				if(jsonObj.containsKey("keywords"))
					sciens.setKeywords(String.valueOf(jsonObj.get("keywords")));
				if(jsonObj.containsKey("url"))
					sciens.setUrl(String.valueOf(jsonObj.get("url")));
				if(jsonObj.containsKey("lonngitude"))
					sciens.setLonngitude(String.valueOf(jsonObj.get("lonngitude")));
				if(jsonObj.containsKey("latidude"))
					sciens.setLatidude(String.valueOf(jsonObj.get("latidude")));
				if(jsonObj.containsKey("Address"))
					sciens.setAddress(String.valueOf(jsonObj.get("Address")));
				
				sciensList.add(sciens);
			}
		}
	}

	public ArrayList<Sciens> getSciensList() {
		return sciensList;
	}

}
