/*
 * Lists scenic spots near the device's location in a paged ListView and opens a detail page for a
 * tapped spot. Once the view exists, location is started, and the first fix in onLocationReceived
 * requests page mPagenum using the inherited coordinates. Replies come back through
 * onCallbackFromThread, keyed by request code. List pages are appended to ScenicSpotsAdapter and
 * advance mPagenum, while a detail reply starts ScenicSpotsDetailWebViewActivity. Scrolling to the
 * footer and stopping calls loadMoreDate, which asks for the next page only when more pages remain
 * and no list request is pending.
 */
package cn.solderix.android.bjly.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.main.HomeActivity;
import cn.solderix.android.bjly.activity.scenicspots.ScenicSpotsDetailWebViewActivity;
import cn.solderix.android.bjly.adapter.ScenicSpotsAdapter;
import cn.solderix.android.bjly.model.Sight;
import cn.solderix.android.bjly.model.SightDetail;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.SightDetailResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.SightResponseMessage;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询周边景点
 */
public class AroundFragment extends BaseListFragment {

	private static final String TAG = AroundFragment.class.getSimpleName();
	
	/**
	 * Request codes passed to startHttpRequst and matched in onCallbackFromThread to tell list
	 * replies from detail replies.
	 */
	private static final int REQUEST_SCENIC_SPOTS_AROUND = 100;
	private static final int REQUEST_SCENIC_DETAIL = 101;

	private HomeActivity mActivity;
	private LinearLayout mActionBarLeftLayout;
	private LinearLayout mActionBarRightLayout;
	private TextView actionBarTitleView;
	private TextView actionBarButton;

	private View mEmptyView;

	private View mFooterView;
	/**
	 * Index one past the last visible row, set by onScroll and compared with the list's own
	 * adapter count.
	 */
	private int mLastItem;
	private ListView mListView;
	private ScenicSpotsAdapter mListAdapter;
	/**
	 * Page limit taken from SightResponseMessage.getPageSize on each successful list parse;
	 * hasMoreData compares the pages loaded so far against it.
	 */
	private int mPageMax;
	/**
	 * Next page to request; starts at 1 and rises by one for each page whose list parses.
	 */
	private int mPagenum = 1;

	/**
	 * True from sending a list request until its callback, so loadMoreDate does not send a second
	 * request meanwhile.
	 */
	private boolean mLoading;

	private CustomLoadingDialog mLoadingDialog;
	
	private View rootView;

	private AbsListView.OnScrollListener mListScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// view.getAdapter() is the wrapper that also counts the footer, so equality means the
			// footer is on screen. With 10 spots plus the footer the count is 11; firstVisibleItem
			// 5 with 6 visible rows gives 11, so stopping there loads more.
			if (mLastItem == view.getAdapter().getCount()
					&& (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
				loadMoreDate();
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mLastItem = firstVisibleItem + visibleItemCount;
		}

	};

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (HomeActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate, after onAttach, because it needs the activity.
		mLoadingDialog = new CustomLoadingDialog(getActivity(), "", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.around_fragment_layout, container,
				false);
		return rootView;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		// Location starts only after initViews, so the list, footer and empty view exist when the
		// first fix sends a request.
		startLocation();
	}

	@Override
	public void startLocation() {
		super.startLocation();
	}

	@Override
	public void stopLocation() {
		super.stopLocation();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Location updates stop whenever the fragment pauses.
		stopLocation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissed so the dialog is not left showing after the fragment is destroyed.
		if (null != mLoadingDialog) {
			mLoadingDialog.dismiss();
		}

	}

	private void initViews() {
		mActionBarRightLayout = (LinearLayout) rootView
				.findViewById(R.id.action_bar_right);
		mActionBarRightLayout.setVisibility(View.INVISIBLE);

		mActionBarLeftLayout = (LinearLayout) rootView
				.findViewById(R.id.action_bar_left);
		mActionBarLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.showMenu();
			}
		});
		actionBarTitleView = (TextView) rootView
				.findViewById(R.id.action_bar_title);
		actionBarTitleView.setText(getResources().getString(
				R.string.around_fragment_title));
		actionBarButton = (TextView) rootView.findViewById(R.id.action_bar_button);
		actionBarButton.setVisibility(View.GONE);

		mListView = getListView();
		mEmptyView = rootView.findViewById(R.id.empty_view);

		// The footer is added before setAdapter, so the list wraps the adapter and counts the
		// footer as an extra row. It stays hidden until a page shows that more remain.
		mFooterView = getActivity().getLayoutInflater().inflate(
				R.layout.loadingmore, null);
		mFooterView.setVisibility(View.GONE);
		mListView.addFooterView(mFooterView);
		mListView.setFooterDividersEnabled(false);
		mListView.setOnScrollListener(mListScrollListener);
		mListAdapter = new ScenicSpotsAdapter(getActivity(), mListView);
		mListView.setAdapter(mListAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the adapter's count belong to the footer row, so taps on it
				// are ignored.
				if (position >= mListAdapter.getCount()) {
					return;
				}
				Sight sight = (Sight) mListAdapter.getItem(position);
				// The spot id is sent as a string; the reply comes back under
				// REQUEST_SCENIC_DETAIL.
				getScenicDetailFromServer(String.valueOf(sight.sId));
			}
		});

	}

	@Override
	protected void onLocationReceived(BDLocation location) {
		// The first fix stops location, shows the dialog and requests page mPagenum.
		stopLocation();
		if (null != mLoadingDialog) {
			mLoadingDialog.show();
		}
		getScenicSpotsAround();
	}

	/**
	 * 获取周边景点信息
	 */
	private void getScenicSpotsAround() {

		// Set before sending, so a scroll during the request cannot start another; cleared in
		// onCallbackFromThread.
		mLoading = true;
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "resource"));
		parameter.add(new RequestParameter("act", "resourec_list"));
		parameter.add(new RequestParameter("Searchtype", "2"));
		parameter.add(new RequestParameter("Logintude", String.valueOf(latitude)));
		parameter.add(new RequestParameter("Latitude", String.valueOf(longtitude)));
		parameter.add(new RequestParameter("Pagenum", String.valueOf(mPagenum)));
		startHttpRequst("GET", "http://s.city-guide.example/app/resource.php",
				parameter, false, REQUEST_SCENIC_SPOTS_AROUND);
	}

	public void getScenicDetailFromServer(String sId) {

		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "resource"));
		parameter.add(new RequestParameter("act", "resource_info"));
		parameter.add(new RequestParameter("sId", sId));
		parameter.add(new RequestParameter("stype", "1"));
		startHttpRequst("GET", "http://s.city-guide.example/app/resource.php",
				parameter, false, REQUEST_SCENIC_DETAIL);
	}

	@Override
	public void onCallbackFromThread(String resultJson, int requestCode) {

		switch (requestCode) {
		// A failed page leaves mPagenum unchanged, so the next scroll to the footer asks for the
		// same page again.
		case REQUEST_SCENIC_SPOTS_AROUND:
			mLoading = false;
			if (null != mLoadingDialog) {
				mLoadingDialog.dismiss();
			}
			ArrayList<Sight> sightList = parseSightList(resultJson);
			if (null != sightList) {
				mListAdapter.addList(sightList);
				mPagenum++;
				// With mPageMax 3, loading page 3 moves mPagenum to 4, and 4 - 1 >= 3 hides the
				// footer; after page 1 it is 2, 1 < 3, and the footer shows.
				if (mPagenum - 1 >= mPageMax) {
					mFooterView.setVisibility(View.GONE);
				} else {
					mFooterView.setVisibility(View.VISIBLE);
				}
			} else if (mListAdapter.getCount() == 0) {
				mEmptyView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
			break;
		case REQUEST_SCENIC_DETAIL:
			// A null detail opens nothing; parseSightDetail has already shown any server message
			// as a toast.
			SightDetail sightDetail = parseSightDetail(resultJson);
			if (null != sightDetail) {
				Intent intent = new Intent(getActivity(),
						ScenicSpotsDetailWebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("SIGHT_DETAIL", sightDetail);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	private ArrayList<Sight> parseSightList(String resultJson) {

		// Stays null for an empty reply or a non-empty server message; in those cases mPageMax is
		// left unchanged.
		ArrayList<Sight> sightList = null;

		if (!resultJson.isEmpty()) {
			SightResponseMessage sightResponseMessage = new SightResponseMessage();
			sightResponseMessage.parseResponse(resultJson);
			String errMessage = sightResponseMessage.getMessage();
			if (errMessage.isEmpty()) {
				sightList = sightResponseMessage.getSightList();
				mPageMax = sightResponseMessage.getPageSize();
			}
		}

		return sightList;
	}

	private SightDetail parseSightDetail(String resultJson) {

		SightDetail sightDetail = null;

		if (!resultJson.isEmpty()) {
			SightDetailResponseMessage sightDetailResponseMessage = new SightDetailResponseMessage();
			sightDetailResponseMessage.parseResponse(resultJson);
			String errMessage = sightDetailResponseMessage.getMessage();
			// An empty message means success; any other text is shown as a toast and null is
			// returned.
			if (errMessage.isEmpty()) {
				sightDetail = sightDetailResponseMessage.getSightDetail();
			} else {
				Toast.makeText(getActivity().getApplicationContext(),
						errMessage, Toast.LENGTH_SHORT).show();
				sightDetail = null;
			}
		}

		return sightDetail;
	}

	private boolean hasMoreData() {
		// mPagenum - 1 is the number of pages loaded; after two pages mPagenum is 3, and more
		// remain while mPageMax exceeds 2.
		return mPagenum - 1 < mPageMax;
	}

	@Override
	protected void loadMoreDate() {
		// hasMoreData stops requests past the last page, and mLoading stops a repeat while a
		// request is pending.
		if (hasMoreData() && !mLoading) {
			getScenicSpotsAround();
		}
	}
}
