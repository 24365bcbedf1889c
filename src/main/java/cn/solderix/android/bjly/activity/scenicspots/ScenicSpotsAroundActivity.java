/*
 * Lists nearby scenic spots page by page and opens a detail screen for a tapped spot. onResume
 * starts location, first asking to enable GPS if it is off. The first fix requests page 1, and
 * onCallbackFromThread appends each parsed page, advances mPagenum and shows the loading footer
 * while pages remain. loadMoreDate requests further pages only when hasMoreData allows. A tapped
 * row sends a detail request whose reply is forwarded to ScenicSpotsDetailActivity, and both kinds
 * of reply share onCallbackFromThread, told apart by request code.
 */
package cn.solderix.android.bjly.activity.scenicspots;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.adapter.ScenicSpotsAdapter;
import cn.solderix.android.bjly.base.BaseListActivity;
import cn.solderix.android.bjly.model.Sight;
import cn.solderix.android.bjly.model.SightDetail;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.SightDetailResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.SightResponseMessage;
import cn.solderix.android.bjly.util.SystemInfoUtils;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 景区周边界面
 * 
 */
public class ScenicSpotsAroundActivity extends BaseListActivity {
	private static final String TAG = "ScenicSpotsAroundActivity";

	/**
	 * Request codes let onCallbackFromThread tell list replies from detail replies, so the two
	 * values must differ.
	 */
	private static final int REQUEST_SCENIC_SPOTS_AROUND = 100;

	private static final int REQUEST_SCENIC_DETAIL = 101;

	private ListView mListView;
	private ScenicSpotsAdapter mListAdapter;
	private View mEmptyView;
	private ImageView mTitleLeftView;
	private ImageView mTitleRightView;
	private View mFooterView;

	/**
	 * mPagenum is the next page to request and grows only after a page parses, so mPagenum - 1 is
	 * the number of pages loaded. mPageMax stays 0 until the first successful reply.
	 */
	private int mPagenum = 1;
	private int mPageMax;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scenic_spots_around_layout);

		initViews();
	}

	/**
	 * 开启定位
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (SystemInfoUtils.isGPSOpen(getApplicationContext())) {
			startLocation();
		} else {
			// If the user cancels, location never starts, so no list request is sent until the
			// next onResume.
			new AlertDialog.Builder(ScenicSpotsAroundActivity.this)
					.setTitle(getResources().getString(R.string.open_gps_prompting))
					.setPositiveButton(getResources().getString(R.string.open_gps_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {

									SystemInfoUtils.openGPS(getApplicationContext());
									startLocation();

								}
							})
					.setNegativeButton(getResources().getString(R.string.open_gps_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}
	
	@Override
	public void startLocation() {
		super.startLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume restarts location after a pause, but once a page has loaded mPagenum is above 1
		// and new fixes do not refetch.
		super.stopLocation();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {

		TextView title = (TextView) findViewById(R.id.title_content);
		title.setText(getTitle());
		mTitleLeftView = (ImageView) findViewById(R.id.title_left_button);
		mTitleLeftView.setVisibility(View.INVISIBLE);
		mTitleRightView = (ImageView) findViewById(R.id.title_right_button);
		mTitleRightView.setVisibility(View.INVISIBLE);

		mListView = getListView();
		mEmptyView = findViewById(R.id.empty_view);

		// The footer stays hidden until a reply shows that more pages remain.
		mFooterView = getLayoutInflater().inflate(R.layout.loadingmore, null);
		mFooterView.setVisibility(View.GONE);

		mListView.addFooterView(mFooterView);
		mListView.setFooterDividersEnabled(false);

		mListAdapter = new ScenicSpotsAdapter(this, mListView);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The footer occupies the position equal to the adapter count, so tapping it is
				// ignored.
				if (position >= mListAdapter.getCount()) {
					return;
				}
				Sight sight = (Sight) mListAdapter.getItem(position);
				// Only the request is sent here; navigation happens once the detail reply is
				// parsed.
				getScenicDetailFromServer(String.valueOf(sight.sId));
			}
		});
	}

	/**
	 * 定位返回数据
	 */
	@Override
	protected void onLocationReceived(BDLocation location) {
		// A location fix requests only the first page; later pages load on scrolling.
		if (mPagenum == 1) {
			// Because mPagenum stays 1 until a page succeeds, every new fix retries a failed first
			// request.
			getScenicSpotsAround();
		}
	}

	/**
	 * 获取周边景点
	 */
	private void getScenicSpotsAround() {

		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "resource"));
		parameter.add(new RequestParameter("act", "resourec_list"));
		parameter.add(new RequestParameter("Searchtype", "2"));
		parameter.add(new RequestParameter("Logintude", String.valueOf(latitude)));
		parameter.add(new RequestParameter("Latitude", String.valueOf(longtitude)));
		// The page number is read at call time and is not advanced until the reply parses.
		parameter.add(new RequestParameter("Pagenum", String.valueOf(mPagenum)));

		startHttpRequst("GET", "http://s.tourinfo.example/app/resource.php", parameter, true,
				REQUEST_SCENIC_SPOTS_AROUND);
	}

	public void getScenicDetailFromServer(String sId) {

		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "resource"));
		parameter.add(new RequestParameter("act", "resource_info"));
		parameter.add(new RequestParameter("sId", sId));
		parameter.add(new RequestParameter("stype", "1"));

		startHttpRequst("GET", "http://s.tourinfo.example/app/resource.php", parameter, true,
				REQUEST_SCENIC_DETAIL);
	}

	/**
	 * 数据返回
	 */
	@Override
	public void onCallbackFromThread(String resultJson, int requestCode) {

		switch (requestCode) {
		case REQUEST_SCENIC_SPOTS_AROUND:

			// parseSightList returns null for an empty reply or for one carrying an error message.
			ArrayList<Sight> sightList = parseSightList(resultJson);
			if (sightList != null) {
				mListAdapter.addList(sightList);
				mPagenum++;

				// For example, with mPageMax 3, after page 1 mPagenum is 2 and 1 >= 3 is false, so
				// the footer shows. After page 3 mPagenum is 4 and 3 >= 3, so the footer hides.
				if (mPagenum - 1 >= mPageMax) {
					mFooterView.setVisibility(View.GONE);
				} else {

					mFooterView.setVisibility(View.VISIBLE);
				}
			} else {

				// The empty view replaces the list only when nothing has loaded, so a failed later
				// page keeps the existing rows.
				if (mListAdapter.getCount() == 0) {

					mEmptyView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}
			break;
		case REQUEST_SCENIC_DETAIL:

			SightDetail sightDetail = parseSightDetail(resultJson);
			if (sightDetail != null) {

				Intent intent = new Intent(this, ScenicSpotsDetailActivity.class);

				Bundle bundle = new Bundle();
				// putSerializable requires SightDetail to be Serializable, and the detail screen
				// gets it under the key SIGHT_DETAIL.
				bundle.putSerializable("SIGHT_DETAIL", sightDetail);

				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 解析景点列表
	 */
	private ArrayList<Sight> parseSightList(String resultJson) {

		ArrayList<Sight> sightList = null;
		// An empty reply returns null without parsing; resultJson must not be null.
		if (!resultJson.isEmpty()) {

			SightResponseMessage sightResponseMessage = new SightResponseMessage();
			sightResponseMessage.parseResponse(resultJson);

			String errMessage = sightResponseMessage.getMessage();
			// An empty message means success, and getPageSize is then treated as the total page
			// count.
			if (errMessage.isEmpty()) {

				sightList = sightResponseMessage.getSightList();
				// mPageMax is overwritten on every successful page, so it follows the latest
				// reply.
				mPageMax = sightResponseMessage.getPageSize();
			}
		}

		return sightList;
	}

	/**
	 * 解析景点详情
	 */
	private SightDetail parseSightDetail(String resultJson) {

		SightDetail sightDetail = null;

		if (!resultJson.isEmpty()) {

			SightDetailResponseMessage sightDetailResponseMessage = new SightDetailResponseMessage();
			sightDetailResponseMessage.parseResponse(resultJson);

			String errMessage = sightDetailResponseMessage.getMessage();
			if (errMessage.isEmpty()) {
				sightDetail = sightDetailResponseMessage.getSightDetail();

			} else {
				// Detail errors are shown as a toast, while list errors are silent apart from the
				// empty view.
				Toast.makeText(this, errMessage, Toast.LENGTH_SHORT).show();
			}
		}

		return sightDetail;
	}

	/**
	 * 刷新列表的时候，是否还有更多数据
	 */
	private boolean hasMoreData() {

		boolean hasMore = false;

		// This uses the same test as the footer. With mPageMax still 0 it returns false, so
		// reaching the bottom before any page loads requests nothing.
		if (mPagenum - 1 < mPageMax) {
			hasMore = true;
		}

		return hasMore;
	}

	/**
	 * 列表滑动到最底部加载更多数据
	 */
	@Override
	protected void loadMoreDate() {

		if (hasMoreData()) {
			getScenicSpotsAround();
		}
	}

}
