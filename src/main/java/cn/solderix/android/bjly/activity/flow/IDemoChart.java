/*
 * Contract for a chart entry that exposes a name, a description and an Intent built from a
 * Context.
 */
package cn.solderix.android.bjly.activity.flow;

import android.content.Context;
import android.content.Intent;

public interface IDemoChart {
	public static final String NAME = "name";
	public static final String DESC = "desc";
	
	public String getName();
	
	public String getDesc();
	
	public Intent execute(Context context);
	
}
