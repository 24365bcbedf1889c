/*
 * Base parser for the JSON responses. parseResponse strips a leading byte-order mark and calls
 * preParse to read status and pick the body; it calls parseBody only when status is "0". The
 * default preParse returns the object under result, and subclasses may override it to return the
 * whole object. Subclasses share status and message, and message records a construction or
 * body-parse failure.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseMessage {
	public static final String KEY_STATUS = "status";
	public static final String KEY_RESULT = "result";
	private static final String TAG = "ResponseMessage";

	String status = "";
	String message = "";

	public void parseResponse(String jsonStr) {
		String copyJsonStr = jsonStr;
		// 去掉开头的 BOM
		if (copyJsonStr != null) {
			if (copyJsonStr.startsWith("\ufeff")) {
				copyJsonStr = copyJsonStr.substring(1);
			}
		}
		JSONObject jsonBody = preParse(copyJsonStr);
		// A body-parse failure changes only message, so status can read "0" while the results are
		// partial.
		if (status.equals("0")) {
			try {
				parseBody(jsonBody);
			} catch (JSONException e) {
				e.printStackTrace();
				message = "parse error!";
			}
		}
	}

	protected JSONObject preParse(String jsonStr) {
		JSONObject jsonBody = null;
		try {
			JSONObject obj = new JSONObject(jsonStr);
			status = obj.optString(KEY_STATUS);
			jsonBody = obj.optJSONObject(KEY_RESULT);
		} catch (JSONException e) {
			e.printStackTrace();
			status = "-1";
			message = "[ResponseMessage] Construct JSONObject error!";
		}
		return jsonBody;
	}

	protected abstract void parseBody(JSONObject body) throws JSONException;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
