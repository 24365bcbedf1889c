// Stand-in for the Tencent street view SDK's StreetViewListener: callbacks of StreetViewShow.showStreetView.
package com.tencent.tencentmap.streetviewsdk;

import android.view.View;

import com.tencent.tencentmap.streetviewsdk.overlay.ItemizedOverlay;

public interface StreetViewListener {

	ItemizedOverlay getOverlay();

	void onViewReturn(View view);

	void onLoaded();

	void onAuthFail();

	void onDataError();

	void onNetError();
}
