/*
 * Holds only string constants, most of them in pairs whose names end in TYPE_TAG and KEY_TAG, or
 * VALUE and KEY. The class has no behaviour of its own, so what each pair identifies is set by the
 * code that reads it.
 */
package cn.solderix.android.bjly.common;

/**
 * Every field is a static final String set from a literal, so Java copies the text into each class
 * that uses it; after changing a value, rebuild all users.
 */
public class Preferences {

	/**
	 * These strings differ from the field names (loginUser, memberId). Callers rely only on the
	 * string, so renaming a field is harmless, while editing the text changes what every caller
	 * passes.
	 */
	public static final String LOGIN_TYPE_TAG = "loginUser_type_tag";
	public static final String LOGIN_KEY_TAG = "memberId_key_tag";

	public final static String CITY_AIRPORT_TYPE_TAG = "city_airport_type_tag";
	public final static String CITY_AIRPORT_KEY_TAG = "city_airport_key_tag";

	public final static String SHIFT_AIRPORT_TYPE_TAG = "shift_airport_type_tag";
	public final static String SHIFT_AIRPORT_KEY_TAG = "shift_airport_key_tag";

	public final static String SIGHT_DATE_TYPE_TAG = "sight_date_type_tag";
	public final static String SIGHT_DATE_KEY_TAG = "sight_date_key_tag";

	public final static String DEFAULT_ARCITY_TYPE_TAG = "default_arcity_type_tag";
	public final static String DEFAULT_ARCITY_KEY_TAG = "default_arcity_key_tag";

	public final static String DEFAULT_DECITY_TYPE_TAG = "default_decity_type_tag";
	public final static String DEFAULT_DECITY_KEY_TAG = "default_decity_key_tag";

	public final static String DEFAULT_PAY_TYPE_TYPE_TAG = "default_pay_type_type_tag";
	public final static String DEFAULT_PAY_TYPE_KEY_TAG = "default_pay_type_key_tag";

	public final static String FLIGHT_TYPE_TYPE_TAG = "flight_type_type_tag";
	public final static String FLIGHT_TYPE_KEY_TAG = "flight_type_key_tag";

	public final static String LOCATION_CITY_TYPE_TAG = "location_city_type_tag";
	public final static String LOCATION_CITY_KEY_TAG = "location_city_key_tag";

	/**
	 * The field names start with IS_ but the strings leave that prefix out.
	 */
	public final static String IS_ORDINARY_MEMBERID_TYPE = "ordinary_memberid_type";
	public final static String IS_ORDINARY_MEMBERID_KEY = "ordinary_memberid_key";

	public final static String IS_JINPENG_MEMBERID_TYPE = "jinpeng_memberid_type";
	public final static String IS_JINPENG_MEMBERID_KEY = "jinpeng_memberid_key";

	public final static String IS_REMEMBER_ME_TYPE_TAG = "is_remember_me_type_tag";
	public final static String IS_REMEMBER_ME_KEY_TAG = "is_remember_me_key_tag";

	public final static String JP_IS_REMEMBER_ME_TYPE_TAG = "jp_is_remember_me_type_tag";
	public final static String JP_IS_REMEMBER_ME_KEY_TAG = "jp_is_remember_me_key_tag";

	public final static String IS_PUSH_TYPE_TAG = "is_push_type_tag";
	public final static String IS_PUSH_KEY_TAG = "is_push_key_tag";

	public final static String IS_FIRST_TYPE_TAG = "is_first_type_tag";
	public final static String IS_FIRST_KEY_TAG = "is_first_key_tag";

	public final static String IS_JP_TYPE_TAG = "is_jp_type_tag";
	public final static String IS_JP_KEY_TAG = "is_jp_key_tag";

	// 普通用户账号
	public final static String ORDINARY_ACCOUNT_TYKE_TAG = "ordinary_account_type_tag";
	public final static String ORDINARY_ACCOUNT_KEY_TAG = "ordinary_account_key_tag";

	// 金鹏账号
	public final static String JINPENG_ACOUNT_TYPE_TAG = "jinpeng_account_type_tag";
	public final static String JINPENG_ACCOUNT_KEY_TAG = "jinpeng_account_key_tag";

	public final static String JINPENG_PWD_TYPE_TAG = "jinpeng_pwd_type_tag";
	public final static String JINPENG_PWD_KEY_TAG = "jinpeng_pwd_key_tag";

	/**
	 * These three use uppercase strings with a MAP_ prefix, unlike the lowercase strings
	 * elsewhere. They form one tag plus two entries rather than a TYPE and KEY pair.
	 */
	public static final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	public static final String SHARE_LOGIN_EMAIL = "MAP_LOGIN_EMAIL";
	public static final String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";

	public final static String CONSUMER_KEY_VALUE = "consumer_key_value";
	public static final String CONSUMER_KEY_KEY = "consumer_key";

	public final static String CONSUMER_SECRET_VALUE = "consumer_secret_value";
	public final static String CONSUMER_SECRET_KEY = "consumer_secret_key";

	public final static String CONSUMER_EXPIRESIN_VALUE = "consumer_expiresin_value";
	public final static String CONSUMER_EXPIRESIN_KEY = "consumer_expiresin_key";

	public static final String EMAIL_ORDINARY_VALUE = "email_ordinary_value";
	public static final String EMAIL_ORDINARY_KEY = "email_ordinary_key";
	public static final String PASSWORD_ORDINARY_VALUE = "password_ordinary_value";
	public static final String PASSWORD_ORDINARY_KEY = "password_ordinary_key";
	/**
	 * The strings read phone_number_vaule and phone_number_KEY rather than matching the field
	 * names; keep them as written, since callers see only the text.
	 */
	public static final String PHONE_NUMBER_ORDINARY_VALUE = "phone_number_vaule";
	public static final String PHONE_NUMBER_ORDINARY_KEY = "phone_number_KEY";

	// push
	public final static String PUSH_KEY_TAG = "push_key_tag";

	public final static String PUSH_TIME_TYPE_TAG = "push_time_type_tag";

	public final static String PUSH_TIME_KEY_TAG = "push_time_key_tag";

	public final static String PUSH_TYPE_TAG = "push_type_tag";

	// 最后一次联系人信息
	public final static String LAST_CONTACT_NAME_PHONE_TYPE_TAG = "last_contact_name_phone_type_tag";
	public final static String LAST_CONTACT_NAME_PHONE_KEY_TAG = "last_contact_name_phone_key_tag";

	public final static String LAST_CONTACT_NAME_TYPE_TAG = "last_contact_name_type_tag";
	public final static String LAST_CONTACT_NAME_KEY_TAG = "last_contact_name_key_tag";

	public final static String LAST_CONTACT_PHONE_TYPE_TAG = "last_contact_phone_type_tag";
	public final static String LAST_CONTACT_PHONE_KEY_TAG = "last_contact_phone_key_tag";
	
	public final static String IS_FIRST_FLIGHT_VALUE="is_first_flight_value";
	public final static String IS_FIRST_FLIGHT_KEY="is_first_flight_key";
	public final static String IS_FIRST_FLIGHTLIST_VALUE="is_first_flightlist_value";
	public final static String IS_FIRST_FLIGHTLIST_KEY="is_first_flightlist_key";
	public final static String IS_FIRST_FLIGHTSTATS_VALUE="is_first_flightstats_value";
	public final static String IS_FIRST_FLIGHTSTATS_KEY="is_first_flightstats_key";
	public final static String IS_LAST_PUSHMSG_VALUE="is_last_pushmsg_value";
	public final static String IS_LAST_PUSHMSG_KEY="is_last_pushmsg_value";
	
	public static final String FIRST_START_TYPE_TAG = "first_start_type_tag";
	public static final String FIRST_START_KEY_TAG = "first_start_key_tag";
	
	public static final String MESSAGE_TYPE_TAG="message_type_tag";
	public static final String MESSAGE_KEY_TAG="message_key_tag";
	
	/**
	 * These four constants stand alone, with no TYPE or VALUE partner.
	 */
	public static final String KEY_APK_DOWNLOAD_URL="key_apk_download_url"; 
	
	public static final String KEY_LATEST_VERSION_INSTALL="key_latest_version_install"; 
	
	public static final String KEY_HELP_VERSION_SHOWN="key_help_version_shown"; 
	
	public static final String KEY_LATEST_VERSION="key_latest_version"; 
	
	public static final String PUSH_TOKEN_VALUE="push_token_value";
	public static final String PUSH_TOKEN_KEY="push_token_key";
	
	/**
	 * COORDINATE and CURRENT_COORDINATE are separate pairs with different strings, so the two
	 * never share an identifier.
	 */
	public final static String COORDINATE_TYPE_TAG = "coordinate_type_tag";
	public final static String COORDINATE_KEY_TAG = "coordinate_key_tag";
	
	public final static String CURRENT_COORDINATE_TYPE_TAG = "current_coordinate_type_tag";
	public final static String CURRENT_COORDINATE_KEY_TAG = "current_coordinate_key_tag";
	
}
