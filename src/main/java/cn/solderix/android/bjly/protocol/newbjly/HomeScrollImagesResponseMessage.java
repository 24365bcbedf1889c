/*
 * Parses the home-page carousel from the result object that the base preParse extracts; its
 * content array holds one object per slide. parseBody fills four parallel arrays indexed by slide,
 * then points mHomeScrollImage at those same arrays. The getters and the model therefore share
 * storage, and they stay null or unset until a parse succeeds.
 */
package cn.solderix.android.bjly.protocol.newbjly;

import cn.solderix.android.bjly.model.HomeScrollImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScrollImagesResponseMessage extends ResponseMessage {

	private static final String KEY_CONTENT = "content";
	
	private static final String  TAG="HomeScrollImagesResponseMessage";

	String[] scrollImageUrls, contents,titles,descriptions;
	
	int id;
	
	HomeScrollImage mHomeScrollImage = new HomeScrollImage();
	
	@Override
	protected void parseBody(JSONObject body) throws JSONException {
		if (body == null) {
			// parseResponse catches this and sets message to "parse error!", while status stays
			// "0".
			throw new JSONException("No result in response");
		}
		JSONArray urlsArray = body.optJSONArray(KEY_CONTENT);
		int length = urlsArray.length();
		scrollImageUrls = new String[length];
		contents = new String[length];
		titles = new String[length];
		descriptions = new String[length];
		for (int i = 0; i < length; i++) {
			JSONObject urlObj = urlsArray.optJSONObject(i);
			id = urlObj.optInt("id");
			// The image URL is not in the payload; it is built from a fixed prefix and the slide
			// id, so id 7 gives a path ending in s_7.jpg.
			scrollImageUrls[i] = "http://img.travelguide.example/uploadfile/480_270/41/s_"+id+".jpg";
			contents[i] = urlObj.optString("content");
			titles[i] = urlObj.optString("title");
			descriptions[i] = urlObj.optString("descriptions");
		}
		mHomeScrollImage.thumb = scrollImageUrls;
		mHomeScrollImage.content = contents;
		mHomeScrollImage.title = titles;
		mHomeScrollImage.description = descriptions;
	}

	public String[] getHomeScrollImageUrls() {
		return scrollImageUrls;
	}
	
	public String[] getHomeScrollImageNextUrls() {
		return contents;
	}
	
	public HomeScrollImage getHomeScrollImage() {
		return mHomeScrollImage;
	}
}
