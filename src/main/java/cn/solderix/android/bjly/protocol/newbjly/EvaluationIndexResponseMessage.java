/*
 * Reads one EvaluationIndex from the result object: its title and the numbered entries of content,
 * each giving an item, a description and a level. Each successful parse appends one index to the
 * list the getter returns, and a null body raises JSONException.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import cn.solderix.android.bjly.model.EvaluationIndex;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationIndexResponseMessage extends ResponseMessage {
	private ArrayList<EvaluationIndex> mEvaluationIndexList = new ArrayList<EvaluationIndex>();

	
	protected void parseBody(JSONObject body) throws JSONException {
		if (body == null) {
			throw new JSONException("No result in response");
		}
		JSONObject jsonIndex = body.getJSONObject("result");
		
		EvaluationIndex evaluationIndex = new EvaluationIndex();
		evaluationIndex.title = jsonIndex.getString("title");
		JSONObject content = jsonIndex.getJSONObject("content");
		
		// items are keyed "1", "2", ... until the first missing key
		boolean end = false;
		// For content keys "1", "2" and "4", only the first two are read. "4" is never reached
		// because the missing "3" ends the loop.
		for (int i=1; !end; ++i) {
			if (content.has(String.valueOf(i))) {
				JSONObject jsonItem = content.getJSONObject(String.valueOf(i));
				EvaluationIndex.EvaluationIndexItem evaluationIndexItem = new EvaluationIndex.EvaluationIndexItem();
				evaluationIndexItem.item = jsonItem.getString("item");
				evaluationIndexItem.desc = jsonItem.getString("desc");
				evaluationIndexItem.level = jsonItem.getString("level");
				evaluationIndex.evaluationIndexItemList.add(evaluationIndexItem);
			} else {
				end = true;
			}
		}
		
		mEvaluationIndexList.add(evaluationIndex);
	}
	
	public ArrayList<EvaluationIndex> getEvaluationIndexList() {
		return mEvaluationIndexList;
	}
}
