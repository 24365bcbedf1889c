/*
 * Plain holder for one flow entry's fields, matching the DBAdapter columns, plus two cached icon
 * locations.
 */
package cn.solderix.android.bjly.activity.flow;

import android.net.Uri;

import java.net.URI;

public class FlowItem {
	public int remoteId;
	public String title;
	public String alpha;
	public String iconUrl;
	
	public double flow;
	public int level;
	
	public String info;
	public String jt;
	public String date;
	
	public URI cacheIconURI;
	public Uri cacheIconFile;
}
