/*
 * Parses an introduction response: preParse returns the whole top-level object, and parseBody
 * builds an Introduction from the desc text inside its result object.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import cn.solderix.android.bjly.model.Introduction;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroductionResponseMessage extends ResponseMessage {
	private static final String KEY_BODY = "result";

	private Introduction introduction = null;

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
		JSONObject res = body.getJSONObject(KEY_BODY);
		introduction = new Introduction();
		introduction.content = res.getString("desc");
		// The id comes from the top-level object, not from result; if it is missing, introduction
		// is already set but has no id.
		introduction.id = body.getString("id");
	}

	public Introduction getIntroduction() {
		return introduction;
	}

}
