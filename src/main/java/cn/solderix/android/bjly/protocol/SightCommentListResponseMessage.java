/*
 * Reads a page of sight comments from a successful reply. The "result" object supplies
 * RecordCount, Page and a "comment" array, and each non-null element of that array becomes a
 * SightComment. Update times pass through DateTimeUtil.convertStandardDateTime before they are
 * stored. The list exists only after a reply carrying a "comment" key, so getSightCommentList may
 * return null.
 */
package cn.solderix.android.bjly.protocol;

import cn.solderix.android.bjly.model.SightComment;
import cn.solderix.android.bjly.util.DateTimeUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class SightCommentListResponseMessage extends ResponseMessage {

	int recordCount;
	int pageSize;
	
	/**
	 * Stays null unless the reply has a "comment" key.
	 */
	ArrayList<SightComment> sightCommentList = null;
	
	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		
		JSONObject resultObj = (JSONObject) obj.get("result");
		
		if (resultObj != null) {
			
			if(resultObj.containsKey("RecordCount"))
				recordCount = Integer.parseInt(String.valueOf(resultObj.get("RecordCount")));
			if(resultObj.containsKey("Page"))
				pageSize = Integer.parseInt(String.valueOf(resultObj.get("Page")));
			if(resultObj.containsKey("comment"))
			{
				JSONArray commentArray = (JSONArray) resultObj.get("comment");
				// Created only when comments are present, and it replaces any earlier list.
				sightCommentList = new ArrayList<SightComment>();
				// If "comment" maps to JSON null, commentArray is null and size() throws;
				// parseResponse turns that into its parse-error message.
				for (int i = 0; i < commentArray.size(); i++) 
				{
					JSONObject jSightComment = (JSONObject) commentArray.get(i);
					// JSON null entries are skipped, so the list can be shorter than the array.
					if(jSightComment ==  null)
						continue;
					SightComment sightComment = new SightComment();
					
					if(jSightComment.containsKey("cmnt_id"))
						sightComment.setCmnt_id(String.valueOf(jSightComment.get("cmnt_id")));
					if(jSightComment.containsKey("member_name"))
						sightComment.setMember_name(String.valueOf(jSightComment.get("member_name")));
					if(jSightComment.containsKey("Updtime"))
						sightComment.setUpdtime(DateTimeUtil.convertStandardDateTime(String.valueOf(jSightComment.get("Updtime"))));
					if(jSightComment.containsKey("content"))
						sightComment.setContent(String.valueOf(jSightComment.get("content")));
					if(jSightComment.containsKey("ReplyInfo"))
						sightComment.setReplyInfo(String.valueOf(jSightComment.get("ReplyInfo")));
					sightCommentList.add(sightComment);
				}
			}
		}
	}
	
	public int getPageSize(){
		return pageSize;
	}

	public ArrayList<SightComment> getSightCommentList() {
		return sightCommentList;
	}

}
