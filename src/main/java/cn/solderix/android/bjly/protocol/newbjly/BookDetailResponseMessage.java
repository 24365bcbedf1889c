/*
 * Builds one BookDetail for a journal issue from an org.json body. It sets the top-level fields,
 * two generated thumbnail paths keyed by the issue id, and one BookDetailViewData per element of
 * array_view. Each view entry carries its level-one texts, its image urls with generated
 * counterparts, and a list of level-two title/content maps. A null body raises JSONException,
 * while missing scalar fields fall back to 0 or the empty string.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import cn.solderix.android.bjly.model.BookDetail;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 期刊一级页
 * 
 */

public class BookDetailResponseMessage extends ResponseMessage {

	private static final String TAG = BookDetailResponseMessage.class
			.getSimpleName();
	private ArrayList<HashMap<String, String>> infoList;
	private BookDetail detail;
	private ArrayList<BookDetail.BookDetailViewData> detailViewDataList;

	@Override
	protected void parseBody(JSONObject body) throws JSONException {
		detail = new BookDetail();

		if (body == null) {
			throw new JSONException("No result in response");
		}
		detail.id = body.optInt("id");
		detail.summary = body.optString("summary");
		detail.title = body.optString("title");
		detail.issue = body.optInt("issue");
        //本期期刊
		detail.thumb = body.optString("icon_m_url");

        // Both thumbnails are derived from the id rather than read from the body. For id 5, each
        // path ends in s_5.jpg, one under each of two different fixed folders.
        detail.thumbCreate1 = "http://s.travel-portal.example/uploadfile/213_170/47/s_" + detail.id + ".jpg";
        detail.thumbCreate2 = "http://s.travel-portal.example/uploadfile/480_270/47/s_" + detail.id + ".jpg";

		detail.date_year_m = body.optString("data_y_m");

		JSONArray detailViewArray = body.optJSONArray("array_view");
		int length = detailViewArray.length();
		// create detailView Data List
		detailViewDataList = new ArrayList<BookDetail.BookDetailViewData>();
		for (int i = 0; i < length; i++) {
			BookDetail.BookDetailViewData detailViewItem = new BookDetail.BookDetailViewData();
			JSONObject detailViewObj = detailViewArray.optJSONObject(i);

			detailViewItem.id = detailViewObj.optInt("level1_id");
			detailViewItem.title = detailViewObj.optString("level1_title");
			detailViewItem.summary = detailViewObj.optString("level1_summary");

			JSONArray viewUrlArray = detailViewObj.optJSONArray("array_url");
            String[] urlArray = null, urlArrayCreate1 = null, urlArrayCreate2 = null;
			// There are three cases. With no array_url, urlArray holds a single empty string and
			// both generated arrays stay null. With an empty array_url, all three stay null.
			// Otherwise all three get one slot per url.
			if (null != viewUrlArray) {
				int size = viewUrlArray.length();
				if (size > 0) {
					urlArray = new String[size];
                    urlArrayCreate1 = new String[size];
                    urlArrayCreate2 = new String[size];

					for (int index = 0; index < size; index++) {
						String url = viewUrlArray.optString(index);
						urlArray[index] = url;
                        // Each generated name combines the issue id, the view index i and the url
                        // index. For id 5, view 2 and url 0, both names end in l_5_2_0.jpg.
                        urlArrayCreate1[index] = "http://s.travel-portal.example/uploadfile/213_170/47/l_" + detail.id + "_" + i + "_" + index + ".jpg";
                        urlArrayCreate2[index] = "http://s.travel-portal.example/uploadfile/480_270/47/l_" + detail.id + "_" + i + "_" + index + ".jpg";
					}
				}
			} else {
				urlArray = new String[] { "" };
			}
			detailViewItem.urlArray = urlArray;
            detailViewItem.urlArrayCreate1 = urlArrayCreate1;
            detailViewItem.urlArrayCreate2 = urlArrayCreate2;

			JSONArray viewInfoArray = detailViewObj.optJSONArray("array_info");
			if (null != viewInfoArray) {
				// A fresh list is made for each view entry, so entries never share one. It is
				// attached only when array_info has at least one element.
				infoList = new ArrayList<HashMap<String, String>>();
				int infoSize = viewInfoArray.length();
				if (infoSize > 0) {
					for (int infoIndex = 0; infoIndex < infoSize; infoIndex++) {
						HashMap<String, String> infoMap = new HashMap<String, String>();
						JSONObject infoObj = viewInfoArray.optJSONObject(infoIndex);
						infoMap.put("title",
								infoObj.optString("level2_title"));
						infoMap.put("content",
								infoObj.optString("level2_content"));
						infoList.add(infoMap);
					}
					detailViewItem.infoList = infoList;
				}
			}
			detailViewDataList.add(detailViewItem);
		}

		detail.detailViewList = detailViewDataList;

	}

	public BookDetail getBookDetail() {
		return detail;
	}

}
