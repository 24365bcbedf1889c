// Stand-in for the Baidu statistics SDK's StatService: page statistics are not collected.
package com.baidu.mobstat;

public class StatService {

	/** @param page the Context or Fragment being shown */
	public static void onResume(Object page) {
	}

	public static void onPause(Object page) {
	}
}
