/*
 * Parses a focus-list response whose top-level object holds status, an issue number under no, and
 * a result array of url and alt items. The overridden preParse returns that whole object. The base
 * class passes it to parseBody only when status is "0", and parseBody appends one Focus per item.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import cn.solderix.android.bjly.model.Focus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusResponseMessage extends ResponseMessage {
	private ArrayList<Focus> focusList = new ArrayList<Focus>();
	// 当前期号
	private int issue = 0;

	private static final String KEY_BODY = "result";

	@Override
	protected JSONObject preParse(String jsonStr) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(jsonStr);
			status = obj.getString("status");
			// A missing or non-integer no throws here, so the catch overwrites the status just
			// read with "-1" and the body is never parsed.
			issue = obj.getInt("no");
		} catch (JSONException e) {
			e.printStackTrace();
			status = "-1";
			message = "Construct JSONObject error!";
		}
		return obj;
	}

	@Override
	protected void parseBody(JSONObject body) throws JSONException {
		JSONArray jsonFocus = body.getJSONArray(KEY_BODY);
		int size = jsonFocus.length();
		for (int i = 0; i < size; i++) {
			JSONObject jsonFocusItem = jsonFocus.getJSONObject(i);
			Focus focus = new Focus();
			focus.URL = jsonFocusItem.getString("url");
			focus.content = jsonFocusItem.getString("alt");
			focusList.add(focus);
		}
	}

	/**
	 * @return 当前期号
	 */
	public int getIssue() {
		return issue;
	}

	public ArrayList<Focus> getFocusList() {
		return focusList;
	}

}
