/*
 * Blocking HTTP calls: doGet and doPost form-encode parameters with encode and hand them to
 * request, which sends any body as a POST and reads a 200 response as UTF-8 text. On Android these
 * must run off the main thread, as BaseRequest's subclasses do from the pool.
 */
package cn.solderix.android.bjly.net;

import android.content.Context;

import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 同步 HTTP 请求，失败时返回 null
 */
public class HttpManager {
	private static final String TAG = "HttpManager";
	private static final int TIMEOUT = 20 * 1000;

	public static String doGet(String url, List<RequestParameter> parameters, Context context) {
		String query = encode(parameters);
		return request(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query, null);
	}

	public static String doPost(String url, List<RequestParameter> parameters, Context context) {
		// encode never returns null, so doPost always sends a POST, with an empty body when there
		// are no parameters.
		return request(url, encode(parameters));
	}

	static String encode(List<RequestParameter> parameters) {
		StringBuilder sb = new StringBuilder();
		if (parameters != null) {
			try {
				for (RequestParameter p : parameters) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					// A null value is sent as the name followed by "=" and nothing after it.
					sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				}
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	private static String request(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200, including other 2xx codes, yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.e(TAG, url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
