/*
 * Global values read across the app. HWID and appInstance are mutable statics that start as an
 * empty string and null; the rest are fixed preference keys, thresholds and URLs.
 */
package cn.solderix.android.bjly.common;

/**
 * 全局常量
 */
public class Constants {
	/** 设备标识，MyApplication 启动时写入 */
	public static String HWID = "";
	public static MyApplication appInstance;
	/** 客户端来源 */
	public static final String SOURCE = "android";
	/** 周边景点轮询周期（秒） */
	public static final int PULL_PERIOD = 600;
	/** 周边景点提醒距离（公里） */
	public static final float DISTANCE_THRESHOLD = 2.0f;
	/** 推送开关，存于以包名命名的 SharedPreferences */
	public static final String KEY_PUSH_STATUS = "push_status";
	public static final String LOADING_CONTENTS = "正在加载...";
	public static final String URL_SHARE_TO_DOWNLOAD = "http://pages.example/download";

	public static final String KEY_SEARCH_KEYWORDS = "search_keywords";
	public static final String KEY_SEARCH_THEME = "search_theme";
	public static final String KEY_SEARCH_AREA = "search_area";
	public static final String KEY_ALL_THEME = "all_theme";
	public static final String KEY_MAP_OF_THEME_ID = "map_of_theme_id";

	/** 静态地图图片，供 Html.fromHtml 显示 */
	public static String googleStaticMapUrl(String latitude, String longitude) {
		// Coordinates are inserted verbatim as both center and marker. Example: "39.9" and "116.4"
		// give center=39.9,116.4 and markers=39.9,116.4 on a 480×240 image at zoom 15.
		return "<img src=\"http://images.travel.example/staticmap.png?center=" + latitude + "," + longitude
				+ "&zoom=15&size=480x240&markers=" + latitude + "," + longitude + "\"/>";
	}
}
