/*
 * Parses one page of sights from the result object that the base preParse extracts. parseBody
 * stores the record count and the Page value, then appends one Sight per res entry. sId and sTitle
 * are required; the other fields are copied only when their key is present, and otherwise keep the
 * model's defaults.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import cn.solderix.android.bjly.model.Sight;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SightResponseMessage extends ResponseMessage {

	private static final String KEY_BODY = "res";

	private static final String KEY_RECORD_COUNT = "RecordCount";
	private static final String KEY_PAGE_NUM = "Page";

	private static final String TAG = "SightResponseMessage";

	int recordCount, pageSize;

	ArrayList<Sight> sightList = new ArrayList<Sight>();

	@Override
	protected void parseBody(JSONObject body) throws JSONException {

		if (body != null) {
			// optInt returns 0 for absent keys, so missing paging data never stops the list from
			// being parsed.
			recordCount = body.optInt(KEY_RECORD_COUNT);
			pageSize = body.optInt(KEY_PAGE_NUM);

			JSONArray sightArray = body.optJSONArray(KEY_BODY);

			// An absent res array counts as zero entries, which leaves sightList empty.
			int size = sightArray == null ? 0 : sightArray.length();
			for (int i = 0; i < size; i++) {

				JSONObject jsonSight = sightArray.getJSONObject(i);

				Sight sight = new Sight();
				// getInt and getString throw when sId or sTitle is missing; that ends the loop,
				// and the earlier sights stay in the list.
				sight.sId = jsonSight.getInt("sId");
				sight.sTitle = jsonSight.getString("sTitle");

				// 可选字段，仅在存在时赋值
				if (jsonSight.has("sUrl")) {
					sight.sUrl = jsonSight.getString("sUrl");
				}
				if (jsonSight.has("sTag")) {
					sight.sTag = jsonSight.getString("sTag");
				}
				if (jsonSight.has("sImpression")) {
					sight.sImpression = jsonSight.getString("sImpression");
				}
				if (jsonSight.has("signCount")) {
					sight.signCount = jsonSight.getString("signCount");
				}
				if (jsonSight.has("latitude")) {
					sight.latitude = jsonSight.getString("latitude");
				}
				if (jsonSight.has("logintude")) {
					sight.logintude = jsonSight.getString("logintude");
				}
				if (jsonSight.has("sCommentCount")) {
					sight.sCommentCount = jsonSight.getString("sCommentCount");
				}
				if (jsonSight.has("sDistance")) {
					sight.sDistance = jsonSight.getString("sDistance");
				}
				if (jsonSight.has("sAddress")) {
					sight.sAddress = jsonSight.getString("sAddress");
				}
				if (jsonSight.has("sBesttime")) {
					sight.sBesttime = jsonSight.getString("sBesttime");
				}
				sightList.add(sight);
			}
		}
	}

	public ArrayList<Sight> getSightList() {
		return sightList;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getCount() {
		return recordCount;
	}

}
