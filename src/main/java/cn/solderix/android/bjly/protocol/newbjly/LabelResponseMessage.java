/*
 * Parses a label list: preParse keeps the whole top-level object so that parseBody can read its
 * result array and append one Label per item, with eId and eName both required.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import cn.solderix.android.bjly.model.Label;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelResponseMessage extends ResponseMessage {
	private ArrayList<Label> labelList = new ArrayList<Label>();

	private static final String KEY_BODY = "result";

	@Override
	protected JSONObject preParse(String jsonStr) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(jsonStr);
			// A missing status key also lands in the catch, which sets status to "-1" so that
			// parseResponse skips the body.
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
		JSONArray jsonLabels = body.getJSONArray(KEY_BODY);
		int size = jsonLabels.length();
		for (int i = 0; i < size; i++) {
			JSONObject jsonLabelItem = jsonLabels.getJSONObject(i);
			Label label = new Label();
			label.labelId = jsonLabelItem.getString("eId");
			label.labelName = jsonLabelItem.getString("eName");
			labelList.add(label);
		}
	}

	public ArrayList<Label> getLabelList() {
		return labelList;
	}

}
