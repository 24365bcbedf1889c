/*
 * Parses one page of hotels from the result object that the base preParse extracts. parseBody
 * records the total record count and the value under Page, then appends one Hotel per entry of the
 * res array. The getters expose those values once parseResponse has run.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import cn.solderix.android.bjly.model.Hotel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelListResponseMessage extends ResponseMessage {

	private static final String KEY_BODY = "res";

	private static final String KEY_RECORD_COUNT = "RecordCount";
	private static final String KEY_PAGE_NUM = "Page";

	private static final String KEY_ID = "sId";
	private static final String KEY_TITLE = "sTitle";
	private static final String KEY_URL = "sUrl";
	private static final String KEY_LONGITUDE = "logintude";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_ADDRESS = "sAddress";
	private static final String KEY_PRICE = "sPrice";
	private static final String KEY_DISTANCE = "sDistance";

	private static final String TAG = "HotelListResponseMessage";

	int recordCount, pageSize;

	ArrayList<Hotel> hotelList = new ArrayList<Hotel>();

	/*
	 * 解析酒店列表及分页信息
	 */
	@Override
	protected void parseBody(JSONObject body) throws JSONException {

		if (body != null) {
			// optInt yields 0 when a key is absent, so a response without paging data reads as
			// count 0 and page 0 rather than failing.
			recordCount = body.optInt(KEY_RECORD_COUNT);
			pageSize = body.optInt(KEY_PAGE_NUM);

			JSONArray hotelArray = body.optJSONArray(KEY_BODY);

			// A missing res array leaves hotelList empty instead of throwing.
			if (hotelArray != null) {
				int size = hotelArray.length();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						// getJSONObject throws on a non-object entry, and the hotels added before
						// it stay in the list.
						JSONObject hotelObject = hotelArray.getJSONObject(i);
						Hotel hotel = new Hotel();
						hotel.sId = hotelObject.optInt(KEY_ID);
						hotel.sTitle = hotelObject.optString(KEY_TITLE);
						hotel.sUrl = hotelObject.optString(KEY_URL);
						// optDouble gives NaN for an absent or non-numeric coordinate or price.
						hotel.longitude = hotelObject.optDouble(KEY_LONGITUDE);
						hotel.latitude = hotelObject.optDouble(KEY_LATITUDE);
						hotel.sAddress = hotelObject.optString(KEY_ADDRESS);
						hotel.sPrice = hotelObject.optDouble(KEY_PRICE);
						hotel.sDistance = hotelObject.optString(KEY_DISTANCE);
						hotelList.add(hotel);
					}
				}
			}

		}
	}

	public ArrayList<Hotel> getHotelList() {
		return hotelList;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getCount() {
		return recordCount;
	}
}
