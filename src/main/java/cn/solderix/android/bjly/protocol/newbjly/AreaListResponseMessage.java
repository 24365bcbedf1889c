/*
 * Accepts an area list response body, but its parseBody reads nothing from it.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaListResponseMessage extends ResponseMessage {

	protected void parseBody(JSONObject bodyObject) throws JSONException {
	}
}
