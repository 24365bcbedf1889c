/*
 * Holds one prize claim: who is claiming, for which activity, the recipient's contact details and
 * the prize category, with a table mapping each category to its display text.
 */
package cn.solderix.android.bjly.model;

import cn.solderix.android.bjly.R;

import java.io.Serializable;

/**
 * 幸运儿信息
 *
 */
public class WindfallReq implements Serializable {
	
	public static final int
			CAT_FREE_TICKET = 1,
			CAT_COIN = 2,
			CAT_DISCOUNT = 3,
			CAT_FREE_HOTEL = 4,
			CAT_OBJECTS = 5;
	
	/**
	 * Indexed by catId: slot 0 holds the none text and slots 1 to 5 match the CAT_ constants, so
	 * CATEGORY_DESC[CAT_COIN] is windfall_category_coin. A value outside 0 to 5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] CATEGORY_DESC = {
		R.string.windfall_category_none,
		R.string.windfall_category_freeticket,
		R.string.windfall_category_coin,
		R.string.windfall_category_discount,
		R.string.windfall_category_freehotel,
		R.string.windfall_category_object
	};

	public static final String TAG = "WindfallReq";

	public String userId; //用户id
	public String windfallId; //幸运儿活动id
	public String userName; //用户姓名
	public String name; //领奖人姓名
	public String phoneNumber; //手机号码
	public String idCard; //身份证号码
	public String address; //地址
	public int catId; //活动分类：免费门票 金币 折扣 免费房 兑换物品
}
