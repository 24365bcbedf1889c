/*
 * Parses a response whose first result-array entry becomes a Raider, with desc as content and
 * title as title. preParse returns the whole top-level object so that parseBody can reach that
 * array.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import cn.solderix.android.bjly.model.Raider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaiderResponseMessage extends ResponseMessage {

	private static final String KEY_BODY = "result";

	private Raider raider = null;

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

	@Override
	protected void parseBody(JSONObject body) throws JSONException {
		JSONArray array = body.getJSONArray(KEY_BODY);
		// An empty array leaves raider null, and callers of getRaider must handle that.
		if (array.length() > 0) {
			JSONObject res = array.getJSONObject(0);
			raider = new Raider();
			raider.content = res.getString("desc");
			raider.title = res.getString("title");
		}
	}

	public Raider getRaider() {
		return raider;
	}

}
