/*
 * Uses the same preParse as the conclusion response. parseBody then reads the desc and title of
 * the result object into a new EvaluationDetail, and getEvaluationDetail returns null until that
 * is done.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import cn.solderix.android.bjly.model.EvaluationDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationDetailResponseMessage extends ResponseMessage {
	private static final String KEY_BODY = "result";
	private EvaluationDetail ed = null;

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
		// If desc or title is missing, JSONException is thrown after ed has already been set,
		// which leaves a partly filled detail.
		JSONObject res = body.getJSONObject(KEY_BODY);
		ed = new EvaluationDetail();
		ed.content = res.getString("desc");
		ed.title = res.getString("title");
	}

	public EvaluationDetail getEvaluationDetail() {
		return ed;
	}
}
