/*
 * Parses a page of user comments from an org.json body. It reads the page and record totals, the
 * commented item's id, title, url and total, and one Comment per element of the res array, in
 * array order. Each Comment gets a user name, a formatted update time, its content and an integer
 * rating. A null body or a missing res array raises JSONException.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import cn.solderix.android.bjly.model.Comment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户评论列表
 * 
 */
public class CommentResponseMessage extends ResponseMessage {
	private static final String TAG = CommentResponseMessage.class.getSimpleName();
	private static final String KEY_ARRAY_BODY = "res";
	private static final String KEY_UPDATE_TIME = "Updtime";
	private static final String KEY_CONTENT = "content";
	private static final String KEY_TOTAL_COMMENT_COUNT = "RecordCount";
	private static final String KEY_TOTAL_PAGE_COUNT = "Page";
	private static final String KEY_USER_NAME = "Uname";
	private static final String KEY_NEWS_ID = "newsid";
	private static final String KEY_INFO_TITLE = "title";
	private static final String KEY_INFO_URL = "url";
	private static final String KEY_INFO_TOTAL = "total";
	private static final String KEY_TOTAL = "Total";
	String newsId;
	String infoTitle;
	String infoUrl;
	String total;

	int totalCommentCount;
	int totalPageCount;
	ArrayList<Comment> comments;

	public CommentResponseMessage() {
		comments = new ArrayList<Comment>();
	}

	@Override
	protected void parseBody(JSONObject body) throws JSONException {
		if (body == null) {
			throw new JSONException("No result in response");
		}
		totalPageCount = body.optInt(KEY_TOTAL_PAGE_COUNT);
		totalCommentCount = body.optInt(KEY_TOTAL_COMMENT_COUNT);

		newsId = body.optString(KEY_NEWS_ID);
		infoTitle =body.optString(KEY_INFO_TITLE);
		infoUrl =body.optString(KEY_INFO_URL);
		// The lowercase total is kept as a string for the item, while each comment's rating comes
		// from the capitalised Total key. JSON keys are case-sensitive, so these are separate
		// fields.
		total =body.optString(KEY_INFO_TOTAL);

		JSONArray jArray = body.getJSONArray(KEY_ARRAY_BODY);

		
		int size = jArray.length();
		for (int i = 0; i < size; i++) {
			JSONObject commentObject = jArray.getJSONObject(i);
			Comment comment = new Comment();
			comment.userName = commentObject.optString(KEY_USER_NAME);
			// update time is given in seconds
			comment.updateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(Long.valueOf(commentObject.optString(KEY_UPDATE_TIME)).longValue()*1000));
			comment.content = commentObject.optString(KEY_CONTENT);
			comment.rating = commentObject.optInt(KEY_TOTAL);
			comments.add(comment);
		}
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public int getTotalCommentCount() {
		return totalCommentCount;
	}

	public int getTotalCommentPageCount() {
		return totalPageCount;
	}

	public String getNewsId() { return newsId;}

	public String getInfoTitle() {
		return infoTitle;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public String getTotal() {
		return total;
	}
}
