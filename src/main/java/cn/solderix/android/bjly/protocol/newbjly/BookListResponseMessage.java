/*
 * Parses a page of journal covers from an org.json body into BookCover objects and records whether
 * another page follows. The covers are appended, in array_month order, to the list made in the
 * constructor. Missing fields fall back to 0 or the empty string, and a null body raises
 * JSONException.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import cn.solderix.android.bjly.model.BookCover;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 期刊封面列表
 *
 */
public class BookListResponseMessage extends ResponseMessage {
	private static final String TAG = BookListResponseMessage.class.getSimpleName();
	private ArrayList<BookCover> coverList;
	private int hasNext;
	
	public BookListResponseMessage() {
		coverList = new ArrayList<BookCover>();
	}
	
	protected void parseBody(JSONObject body) throws JSONException {
		if (body == null) {
			throw new JSONException("No result in response");
		}
		hasNext = body.optInt("has_next");    // has_next 是否有下一页 0无 1有
		JSONArray array = body.optJSONArray("array_month");
		int size = array.length();
		for(int i=0; i<size; i++){
			JSONObject coverJson = array.getJSONObject(i);
			BookCover cover = new BookCover();
			cover.id = coverJson.optInt("id");            // id
			cover.issue = coverJson.optInt("issue");          // issue
			cover.title = coverJson.optString("title");    // title
			cover.desc = coverJson.optString("summary");  // summary
            // The thumbnail is built from the cover id instead of being read from the body. For id
            // 7, the path ends in s_7.jpg.
            cover.thumb = "http://s.travel-portal.example/uploadfile/160_128/47/s_" + cover.id + ".jpg";
			cover.date_year_m = coverJson.optString("data_y_m");    // date_year_m
			cover.url = coverJson.optString("url");
			coverList.add(cover);
		}
	}
	
	public ArrayList<BookCover> getCoverList(){
		return coverList;
	}
	
	// 是否有下一页 0无 1有
	public boolean getHasNext(){
		// Any value other than 1 yields false. That includes the 0 that optInt gives when has_next
		// is missing.
		if ( hasNext == 1){  //有下一页
			return true;
		} else if (hasNext == 0){//无下一页
			return false;
		}
		return false;
	}


}
