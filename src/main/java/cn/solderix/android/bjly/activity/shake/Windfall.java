/*
 * Serializable carrier of one shake outcome, passed between activities under TAG;
 * ShakeResultActivity reads its fields directly.
 */
package cn.solderix.android.bjly.activity.shake;

import java.io.Serializable;

public class Windfall implements Serializable{
	public static final String TAG = "Windfall";
	public int mCatId;
	public String mWindfallId;
	public String mDesc;
	public String mWindfallTitle;
	public String mWindfallIconUrl;
	public int mShakeCount;
	public boolean mMiss;
	public String userId;
	public String userName;
}
