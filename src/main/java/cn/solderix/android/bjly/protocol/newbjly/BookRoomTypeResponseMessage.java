/*
 * Declares node names for room fields such as id, type, title, price, room and breakfast. Its
 * parseBody leaves the body unread, so it extracts nothing.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import org.json.JSONException;
import org.json.JSONObject;

public class BookRoomTypeResponseMessage extends ResponseMessage {
	private static final String TAG = BookRoomTypeResponseMessage.class.getSimpleName();
	private static final String NODE_ID = "roomId";
	private static final String NODE_TYPE = "roomType";
	private static final String NODE_TITLE = "roomTitle";
	private static final String NODE_PRICE = "price";
	private static final String NODE_ROOM = "room";
	private static final String NODE_BREAKFAST = "breakfast";
	
	@Override
	protected void parseBody(JSONObject body) throws JSONException {
	}

}
