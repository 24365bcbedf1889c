/*
 * Takes the first element of the server array and turns it into a Version with a download url,
 * version code and name, a mandatory value, and an optional plain-text description. getVersion
 * returns null until an element has been parsed, and stays null when the array is empty.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import android.text.Html;

import cn.solderix.android.bjly.model.Version;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateResponseMessage extends ResponseMessage {
	private static final String KEY_BODY = "server";
	
	private Version mVersion = null;

	
	protected void parseBody(JSONObject body) throws JSONException {
		if (body == null) {
			throw new JSONException("No result in response");
		}
		JSONArray verArray = body.getJSONArray(KEY_BODY);
		if (verArray != null && verArray.length() > 0) {
			// Only the first element is read, and later elements are ignored.
			JSONObject jsonVer = verArray.getJSONObject(0);
			mVersion = new Version();
			mVersion.update_url = jsonVer.getString("downloadServer");
			mVersion.newVerCode = jsonVer.getInt("newVerCode");
			mVersion.mandatory = jsonVer.getInt("mandatory");
			mVersion.newVerName = jsonVer.getString("newVerName");
			if (jsonVer.has("desc")) {
				mVersion.content = jsonVer.getString("desc");
				// the description arrives as HTML; keep only its text
				mVersion.content = Html.fromHtml(mVersion.content).toString();
			}
		}

	}
	public Version getVersion() {
		return mVersion;
	}
}
