// Stand-in for the Baidu location SDK's LocationClientOption: the request settings are accepted but not
// acted on (the stand-in LocationClient reports Android's last known fix once per start, in WGS84).
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void disableCache(boolean disableCache) {
	}
}
