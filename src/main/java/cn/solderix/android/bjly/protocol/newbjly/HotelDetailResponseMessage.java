/*
 * Parses a hotel detail response. The base preParse hands parseBody the result object, which may
 * be null. From it the res array is read, and only its first element becomes a HotelDetail.
 * getHotelDetail returns null when there is no body, when the array is empty, or when parsing was
 * skipped because status was not "0".
 */
package cn.solderix.android.bjly.protocol.newbjly;

import cn.solderix.android.bjly.model.HotelDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelDetailResponseMessage extends ResponseMessage {

	private static final String KEY_BODY = "res";

	private static final String KEY_NODE_ID = "sId";
	private static final String KEY_NODE_TITLE = "sTitle";
	private static final String KEY_NODE_PHONE = "sPhone";
	private static final String KEY_NODE_LONGITUDE = "Longitude";
	private static final String KEY_NODE_URL = "sUrl";
	private static final String KEY_NODE_LATITUDE = "Latitude";
	private static final String KEY_NODE_DELICIOUS = "sDelicious";
	private static final String KEY_NODE_AMUSING = "sAmusing";
	private static final String KEY_NODE_DESCRIPTION = "sDescription";
	private static final String KEY_NODE_ENVIRONMENT = "sEnv";

	private static final String TAG = "HotelDetailResponseMessage";

	HotelDetail hotelDetail = null;

	/*
	 * 解析酒店详情，只取结果数组中的第一条
	 */
	@Override
	protected void parseBody(JSONObject body) throws JSONException {
		if (body != null) {

			// getJSONArray throws if res is missing or not an array; parseResponse reports that as
			// a parse error and hotelDetail stays null.
			JSONArray jArray = body.getJSONArray(KEY_BODY);
			if (jArray.length() > 0) {

				JSONObject jObject = jArray.optJSONObject(0);

				hotelDetail = new HotelDetail();
				// The opt accessors never throw here: a missing key yields 0 for sId and an empty
				// string for the text fields.
				hotelDetail.sId = jObject.optInt(KEY_NODE_ID);
				hotelDetail.sTitle = jObject.optString(KEY_NODE_TITLE);
				hotelDetail.sPhone = jObject.optString(KEY_NODE_PHONE);
				hotelDetail.Longitude = jObject.optString(KEY_NODE_LONGITUDE);
				hotelDetail.sUrl = jObject.optString(KEY_NODE_URL);
				hotelDetail.Latitude = jObject.optString(KEY_NODE_LATITUDE);
				hotelDetail.sDelicious = jObject.optString(KEY_NODE_DELICIOUS);
				hotelDetail.sAmusing = jObject.optString(KEY_NODE_AMUSING);
				hotelDetail.sDescription = jObject
						.optString(KEY_NODE_DESCRIPTION);
				hotelDetail.sEnv = jObject.optString(KEY_NODE_ENVIRONMENT);
			}
		}
	}

	public HotelDetail getHotelDetail() {
		return hotelDetail;
	}

}
