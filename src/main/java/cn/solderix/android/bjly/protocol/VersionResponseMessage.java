/*
 * When result is absent, parseBody reads nothing and leaves the Version from the constructor
 * empty. Otherwise it takes both fields from fixed positions of the version array.
 */
package cn.solderix.android.bjly.protocol;

import cn.solderix.android.bjly.model.Version;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * Version response; fills a {@link Version}.
 *
 */

public class VersionResponseMessage extends ResponseMessage {
	Version version;

	public VersionResponseMessage() {
		version = new Version();
	}

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		JSONObject jResult = (JSONObject) obj.get("result");

		if (jResult != null) {
			JSONArray versionArray = (JSONArray) jResult.get("version");
			// The array must hold at least two elements: the first supplies update_url and the
			// second supplies content. With fewer elements, get throws IndexOutOfBoundsException.
			JSONObject versionObject = (JSONObject) versionArray.get(0);
			version.setUpdate_url(String.valueOf((versionObject
					.get("update_url"))));
			JSONObject contentObject = (JSONObject) versionArray.get(1);
			version.setContent(String
					.valueOf((contentObject.get("content"))));
		}

	}

	public Version getVersion() {
		return version;
	}

}
