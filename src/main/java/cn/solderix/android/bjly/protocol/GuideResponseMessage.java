/*
 * Builds a list of Guide records and paging counts from the "result" object of a successful guide
 * search reply; the base class calls parseBody only for status "0". Each element of the "guide"
 * array becomes one Guide. RecordCount and Page are read after the list is filled, so a bad count
 * throws with the guides already added.
 */
package cn.solderix.android.bjly.protocol;

import cn.solderix.android.bjly.model.Guide;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/** 
 * @Description: 导游搜索返回消息 
 */
public class GuideResponseMessage extends ResponseMessage {

	private ArrayList<Guide> guideList;
	private int recordCount;
	private int pageSize;
	
	public GuideResponseMessage(){
		// Allocated eagerly so getGuideList returns an empty list rather than null when nothing is
		// parsed.
		guideList = new ArrayList<Guide>();
	}
	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		JSONObject resultObj = (JSONObject) obj.get("result");
		if(resultObj != null){
			
			if(resultObj.containsKey("guide")){
				JSONArray jsonArray = (JSONArray) resultObj.get("guide");
				int jsonSize = jsonArray.size();
				
				for(int i = 0; i < jsonSize; i++){
					Guide guide = new Guide();
					// Each element must be a JSON object; any other type makes the cast throw
					// ClassCastException, which the base class catches and reports as a parse
					// error. Absent keys become the string "null".
					JSONObject jGuide = (JSONObject) jsonArray.get(i);
					guide.setName(String.valueOf(jGuide.get("Name")));	
					guide.setSex(String.valueOf(jGuide.get("Sex")));
					guide.setCardId(String.valueOf(jGuide.get("Cardid")));
					guide.setLanguage(String.valueOf(jGuide.get("language")));
					guide.setAgency(String.valueOf(jGuide.get("Agency")));
					guide.setUrl(String.valueOf(jGuide.get("URL")));
					
					guideList.add(guide);
				}
			}
			
			if(resultObj.containsKey("RecordCount"))
				recordCount = Integer.parseInt(String.valueOf(resultObj.get("RecordCount")));
			if(resultObj.containsKey("Page"))
				pageSize = Integer.parseInt(String.valueOf(resultObj.get("Page")));
		}		
	}
	
	/**
	 * @Description: 获取导游列表
	 * @return 导游列表
	 */
	public ArrayList<Guide> getGuideList() {
		return guideList;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public int getPageSize() {
		return pageSize;
	}

}
