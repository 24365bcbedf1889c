// Stand-in for the Tencent street view SDK's StreetThumbListener: result of StreetViewShow.requestStreetThumb.
package com.tencent.tencentmap.streetviewsdk;

import android.graphics.Bitmap;

public interface StreetThumbListener {

	void onGetThumb(Bitmap bitmap);

	void onGetThumbFail();
}
