/*
 * Shows the target's latitude and longitude from the Intent, and the user's current position, as
 * text. The current position starts from the CURRENT_* extras and is replaced each time the base
 * class reports a new location through onLocationReceived. showMyPosition chooses between the
 * coordinates and a no-position message.
 */
package cn.solderix.android.bjly.activity.map;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseMapActivity;

import com.baidu.location.BDLocation;

/**
 * 地图导航：显示目的地和当前位置的经纬度（地图由设备端SDK提供，此处以文字代替）
 */
public class NavigationMapActivity extends BaseMapActivity {
	private TextView myPositionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_map_layout);
		((TextView) findViewById(R.id.action_bar_title)).setText(getTitle());
		// INVISIBLE hides the right action-bar image but keeps its space in the layout.
		findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);
		findViewById(R.id.action_bar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.target_position)).setText(getString(R.string.map_target,
				getIntent().getStringExtra("LATITUDE"), getIntent().getStringExtra("LONGTITUDE")));
		myPositionView = (TextView) findViewById(R.id.my_position);
		// Missing extras default to 0, which shows the no-position text.
		showMyPosition(getIntent().getDoubleExtra("CURRENT_LATITUDE", 0),
				getIntent().getDoubleExtra("CURRENT_LONGTITUDE", 0));
	}

	@Override
	protected void onLocationReceived(BDLocation location) {
		showMyPosition(location.getLatitude(), location.getLongitude());
	}

	private void showMyPosition(double lat, double lon) {
		// 未定位时调用方传 0 或 -1
		if (lat > 0 && lon > 0) {
			// Only positive values count, so a fix with a negative latitude or longitude also
			// shows the no-position text.
			myPositionView.setText(getString(R.string.map_my_position, String.valueOf(lat), String.valueOf(lon)));
		} else {
			myPositionView.setText(R.string.map_no_position);
		}
	}
}
