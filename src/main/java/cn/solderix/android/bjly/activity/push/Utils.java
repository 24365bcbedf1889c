/*
 * Two static helpers that share no state: one looks up a string in the application's manifest
 * meta-data, and the other hashes text into a lowercase hex MD5 string.
 */
package cn.solderix.android.bjly.activity.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

/**
 * 推送辅助：读取清单中的 meta-data；字符串的 MD5
 */
public class Utils {

	/** 应用 meta-data 中 name 的值，没有时返回 null */
	public static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none; getString also returns null when
			// the key is missing.
			return info.metaData == null ? null : info.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 小写十六进制的 MD5 */
	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Masking with 0xff makes the byte unsigned so it prints as exactly two hex
				// digits; 16 digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions from the digest lookup or the encoding are rethrown unchecked, so
			// callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}
