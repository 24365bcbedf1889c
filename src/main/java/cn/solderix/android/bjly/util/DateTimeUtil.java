/*
 * Formats dates with a China locale and names weekdays in Chinese. convertStandardDateTime turns a
 * seconds timestamp into "yyyy-MM-dd HH:mm:ss" text by way of getStringByDate.
 */
package cn.solderix.android.bjly.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具
 */
public class DateTimeUtil {
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static String getStringByDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String getChineseWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEK from
		// 0; a Monday gives 2 and so WEEK[1].
		return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 把秒数时间戳转成 yyyy-MM-dd HH:mm:ss，不是数字时原样返回 */
	public static String convertStandardDateTime(String seconds) {
		try {
			// Date takes milliseconds, so the seconds are multiplied by 1000; " 60 " trims to 60
			// and becomes 60000 ms after the epoch, formatted in the default time zone.
			return getStringByDate(new Date(Long.parseLong(seconds.trim()) * 1000L), "yyyy-MM-dd HH:mm:ss");
		} catch (NumberFormatException e) {
			return seconds;
		}
	}
}
