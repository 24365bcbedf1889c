/*
 * Parses only status and message through the base class; the response body is not read.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import org.json.JSONException;
import org.json.JSONObject;

public class TagListResponseMessage extends ResponseMessage {

	@Override
	protected void parseBody(JSONObject body) throws JSONException {
	}

}
