/*
 * Parses a paged navigation list from the top-level object that the overridden preParse returns.
 * parseBody first reads the record count and the current page. It then appends one Navigation per
 * entry of the result array, each with a required name and url.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import cn.solderix.android.bjly.model.Navigation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationResponseMessage extends ResponseMessage {
	private static final String KEY_BODY = "result";
	private static final String KEY_RECORD_COUNT = "count";
	private static final String KEY_PAGE_NUM = "currentpage";

	private ArrayList<Navigation> navigationList = new ArrayList<Navigation>();

	private int recordCount;
	private int pageNum;

	@Override
	protected void parseBody(JSONObject body) throws JSONException {
		// Both paging values use getInt, so if count or currentpage is missing the exception comes
		// before any item is added and the list stays empty.
		recordCount = body.getInt(KEY_RECORD_COUNT);
		pageNum = body.getInt(KEY_PAGE_NUM);
		JSONArray jsonNavigations = body.getJSONArray(KEY_BODY);
		int size = jsonNavigations.length();
		for (int i = 0; i < size; i++) {
			Navigation navgation = new Navigation();
			JSONObject jsonNavigationItem = jsonNavigations.getJSONObject(i);
			navgation.setTitle(jsonNavigationItem.getString("name"));
			navgation.setURL(jsonNavigationItem.getString("url"));
			navigationList.add(navgation);
		}

	}

	@Override
	protected JSONObject preParse(String jsonStr) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(jsonStr);
			status = obj.getString("status");
		} catch (JSONException e) {
			e.printStackTrace();
			status = "-1";
			message = "Construct JSONObject error!";
		}
		return obj;
	}

	public int getPageNum() {
		return pageNum;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public ArrayList<Navigation> getNavigationList() {
		return navigationList;
	}

}
