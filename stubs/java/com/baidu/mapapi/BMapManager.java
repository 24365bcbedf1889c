// Stand-in for the Baidu map SDK's BMapManager: there is no map engine to start, so init always succeeds.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	/** @param listener the SDK's general (network/permission) listener; never called here */
	public boolean init(String key, Object listener) {
		return true;
	}
}
