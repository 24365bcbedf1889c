/*
 * Shows a street-view panorama for the coordinates passed in the launching intent, plus a
 * thumbnail image, with a loading dialog until a result arrives. onCreate reads the coordinates,
 * shows the dialog and asks the street-view SDK for a view, with this activity as its listener.
 * onViewReturn adds the returned view to the layout and onLoaded makes it visible, both on the UI
 * thread. onResume requests a thumbnail, and mHandler dismisses the dialog and displays it, while
 * each error callback dismisses the dialog and shows a toast.
 */
package cn.solderix.android.bjly.activity.street;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import com.tencent.tencentmap.streetviewsdk.StreetThumbListener;
import com.tencent.tencentmap.streetviewsdk.StreetViewListener;
import com.tencent.tencentmap.streetviewsdk.StreetViewShow;
import com.tencent.tencentmap.streetviewsdk.map.basemap.GeoPoint;
import com.tencent.tencentmap.streetviewsdk.overlay.ItemizedOverlay;

public class StreetViewActivity extends BaseActivity implements
		StreetViewListener {
	private static final String TAG = "StreetViewActivity";
	private View mStreetView;
	private ViewGroup mView;
	private Handler mHandler;
	private CustomLoadingDialog mDialog;
	private double longitude;
	private double latitude;

	private ImageView mImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.street_view_layout);
		// Must run before the GeoPoint is built below, which reads latitude and longitude.
		getDataFromIntent();
		((TextView) findViewById(R.id.action_bar_title)).setText("街景");
		findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);
		findViewById(R.id.action_bar_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mDialog = new CustomLoadingDialog(this, "", true);
		mDialog.show();

		mView = (LinearLayout) findViewById(R.id.layout);
		mImage = (ImageView) findViewById(R.id.image);

		// Bound to the main looper so the thumbnail bitmap, carried in msg.obj, is set on the UI
		// thread.
		mHandler = new Handler(getApplicationContext().getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				mImage.setImageBitmap((Bitmap) msg.obj);
			}
		};

		// GeoPoint takes coordinates in microdegrees
		GeoPoint currentGeo;
		// For example, a latitude of 40.25 becomes 40250000, and the int cast truncates any
		// fraction.
		currentGeo = new GeoPoint((int) (latitude * 1E6),
				(int) (longitude * 1E6));
		// This activity is passed both as the context and as the listener that receives
		// onViewReturn, onLoaded and the error callbacks.
		StreetViewShow.getInstance().showStreetView(this, currentGeo, 100,
				this, -170.0f, 0.0f);
	}

	public void getDataFromIntent() {
		// If an extra is absent, DEFAULT_VALUE is used instead.
		longitude = getIntent().getDoubleExtra("LONGITUDE", DEFAULT_VALUE);
		latitude = getIntent().getDoubleExtra("LATITUDE", DEFAULT_VALUE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		StreetViewShow.getInstance().requestStreetThumb(
				"10041002111120153536407", new StreetThumbListener() {

					@Override
					public void onGetThumbFail() {
					}

					@Override
					public void onGetThumb(Bitmap bm) {
						// Hands the bitmap to mHandler, which updates the ImageView on the main
						// thread.
						Message msg = new Message();
						msg.obj = bm;
						mHandler.sendMessage(msg);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public ItemizedOverlay getOverlay() {
		return null;

	}

	StreetOverlay overlay;

	/**
	 * Decodes a drawable resource as ARGB_8888 with inScaled off, so the bitmap keeps the
	 * resource's own pixel size instead of being scaled for screen density.
	 */
	private Bitmap getBm(int res) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inScaled = false;
		return BitmapFactory.decodeResource(getResources(), res, options);
	}

	@Override
	public void onLoaded() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mStreetView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onAuthFail() {
		// The null and isShowing checks let this run safely even if another callback has already
		// closed the dialog.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		showToast("亲！数据异常了～");
	}

	@Override
	public void onDataError() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		showToast("亲！还没有街景啦～");
	}

	@Override
	public void onNetError() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		showToast("亲！网络不给力～请稍后重试");
	}

	@Override
	public void onViewReturn(final View v) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Kept so onLoaded can later make this view visible.
				mStreetView = v;
				mView.addView(mStreetView);
			}
		});
	}

	private static final double DEFAULT_VALUE = 1.1;
}
