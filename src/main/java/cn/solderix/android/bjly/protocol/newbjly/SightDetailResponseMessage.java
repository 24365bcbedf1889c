/*
 * Parses sight detail: the base preParse supplies the result object, and parseBody reads only the
 * first entry of its res array into a SightDetail. The result stays null if the body is missing,
 * if the array is empty, or if status was not "0".
 */
package cn.solderix.android.bjly.protocol.newbjly;

import cn.solderix.android.bjly.model.SightDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SightDetailResponseMessage extends ResponseMessage {

	private static final String KEY_BODY = "res";

	private static final String TAG = "SightDetailResponseMessage";

	SightDetail sightDetail = null;

	@Override
	protected void parseBody(JSONObject body) throws JSONException {
		if (body != null) {

			JSONArray sightArray = body.getJSONArray(KEY_BODY);
			if (sightArray.length() > 0) {

				JSONObject jsonSightDetail = sightArray.getJSONObject(0);

				// sightDetail is assigned before the fields are read. If a later getString or
				// getInt throws on a missing key, the getter returns a partly filled object and
				// message is set to "parse error!".
				sightDetail = new SightDetail();
				// Only the coordinates are optional: optDouble gives NaN when they are absent,
				// while every other key below is required.
				sightDetail.Latitude = jsonSightDetail.optDouble("Latitude");
				sightDetail.Longitude = jsonSightDetail.optDouble("Longitude");
				sightDetail.sAddress = jsonSightDetail.getString("sAddress");
				sightDetail.sCommentCount = jsonSightDetail
						.getString("sCommentCount");
				sightDetail.sContent = jsonSightDetail.getString("sContent");
				sightDetail.sGoodTime = jsonSightDetail.getString("sGoodTime");
				sightDetail.sId = jsonSightDetail.getInt("sId");
				sightDetail.signCount = jsonSightDetail.getString("signCount");
				sightDetail.sImpression = jsonSightDetail
						.getString("sImpression");
				sightDetail.sOpenTime = jsonSightDetail.getString("sOpenTime");
				sightDetail.sPhone = jsonSightDetail.getString("sPhone");
				sightDetail.sPlayTime = jsonSightDetail.getString("sPlayTime");
				sightDetail.sTicket = jsonSightDetail.getString("sTicket");
				sightDetail.sTitle = jsonSightDetail.getString("sTitle");
				sightDetail.sTs1Cont = jsonSightDetail.getString("sTs1Cont");
				sightDetail.sTs1Title = jsonSightDetail.getString("sTs1Title");
				sightDetail.sTs2Cont = jsonSightDetail.getString("sTs2Cont");
				sightDetail.sTs2Title = jsonSightDetail.getString("sTs2Title");
				sightDetail.sTs3Cont = jsonSightDetail.getString("sTs3Cont");
				sightDetail.sTs3Title = jsonSightDetail.getString("sTs3Title");
				sightDetail.sTsOther = jsonSightDetail.getString("sTsOther");
				sightDetail.Tprice = jsonSightDetail.getString("Tprice");
				sightDetail.sUrl = jsonSightDetail.getString("sUrl");
			}
		}
	}

	public SightDetail getSightDetail() {
		return sightDetail;
	}

}
