/*
 * Overrides preParse to build the JSON object from the raw string and read its top-level status.
 * parseBody then reads the first element of the result array into an EvaluationConclusion with a
 * title, a description, the hfeet and gfeet integers, and a list of item/description pairs.
 * getEvaluationConclusion stays null when result is empty.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import cn.solderix.android.bjly.model.EvaluationConclusion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationConclusionResponseMessage extends ResponseMessage {

	private EvaluationConclusion mEvaluationConclusion;
	private static final String KEY_BODY = "result";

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
		JSONArray array =  body.getJSONArray(KEY_BODY);
		
		if (array.length() > 0) {
			JSONObject jsonConclusion = array.getJSONObject(0);
			mEvaluationConclusion = new EvaluationConclusion();
			mEvaluationConclusion.title = jsonConclusion.getString("title");
			mEvaluationConclusion.content = jsonConclusion.getString("desc");
			mEvaluationConclusion.highlightFeet = jsonConclusion.getInt("hfeet");
			mEvaluationConclusion.greyFeet = jsonConclusion.getInt("gfeet");
			// Every field is read with a strict getter, so any missing key throws JSONException.
			JSONArray arrayItems = jsonConclusion.getJSONArray("content");
			int size = arrayItems.length();
			for (int i=0; i<size; ++i) {
				JSONObject jsonConclusionItem = arrayItems.getJSONObject(i);
				EvaluationConclusion.EvaluationConclusionItem conclusionItem = new EvaluationConclusion.EvaluationConclusionItem();
				conclusionItem.item = jsonConclusionItem.getString("item");
				conclusionItem.desc = jsonConclusionItem.getString("desc");
				mEvaluationConclusion.conclusionList.add(conclusionItem);
			}
		}
	}

	public EvaluationConclusion getEvaluationConclusion() {
		return mEvaluationConclusion;
	}
}
