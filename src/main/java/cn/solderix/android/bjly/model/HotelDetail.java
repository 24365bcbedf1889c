package cn.solderix.android.bjly.model;

/**
 * sUrl hides Hotel.sUrl. Latitude and Longitude are strings, separate from the inherited double
 * fields.
 */
public class HotelDetail extends Hotel {
	
	private static final String TAG = "HotelDetail";

	/* 酒店购物 */
	public String sAmusing;
	
	/* 酒店描述 */
	public String sDescription;
	
	/* 环境 */
	public String sEnv;
	
	/* 饭菜 */
	public String sDelicious;
	
	/* 酒店电话 */
	public String sPhone;
	
	/* 预订url */
	public String sUrl;
	
	/* 纬度 */
	public String Latitude;
	
	/* 经度 */
	public String Longitude;

}
