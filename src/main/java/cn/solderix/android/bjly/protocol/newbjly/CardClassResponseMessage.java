/*
 * Reads the cardClass array from an org.json body into CardClass objects holding classId and
 * className. They are appended in array order to a list created with the object and returned by
 * getCardClass.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import cn.solderix.android.bjly.model.CardClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardClassResponseMessage extends ResponseMessage {
	private static final String TAG = "CardClassResponseMessage";
	private static final String KEY_ARRAY_BODY = "cardClass";
	
	private static final String KEY_CLASS_ID = "classId";
	private static final String KEY_CLASS_NAME = "className";
	
	private ArrayList<CardClass> cardClass = new ArrayList<CardClass>();

	protected void parseBody(JSONObject body) throws JSONException {
		if (body == null) {
			throw new JSONException("No result in response");
		}
		// Strict getters are used throughout. A missing cardClass array, classId or className, or
		// a non-integer classId, throws JSONException and ends parsing, keeping the entries
		// already added.
		JSONArray jArray = body.getJSONArray(KEY_ARRAY_BODY);
		int size = jArray.length();
		
		for (int i=0; i<size; i++) {
			JSONObject cardClassObject = (JSONObject)jArray.getJSONObject(i);
			CardClass mCardClass = new CardClass();
			int classId = cardClassObject.getInt(KEY_CLASS_ID);
			String className = cardClassObject.getString(KEY_CLASS_NAME);
			mCardClass.classId = classId;
			mCardClass.className = className;
			
			cardClass.add(mCardClass);
		}
	}
	public ArrayList<CardClass> getCardClass() {
		return cardClass;
	}
}
