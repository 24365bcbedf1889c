/*
 * Shows two sets of listings in one list, one per tab, with a keyword search box and a label
 * filter in a right-side sliding menu. Every server call here goes through startHttpRequst with a
 * request code. onCallbackFromThread switches on that code to parse the JSON, move the page
 * counters and fill the shared HotelAdapter. mSelectedTab is the shared state that decides which
 * Searchtype, counter and cache a request and its response use, and it is read again when the
 * response arrives. Scrolling to the footer calls loadMoreDate for the next page, and tapping a
 * row fetches its detail and opens HotelDetailWebViewActivity.
 */
package cn.solderix.android.bjly.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.hotel.HotelDetailWebViewActivity;
import cn.solderix.android.bjly.activity.main.HomeActivity;
import cn.solderix.android.bjly.model.Hotel;
import cn.solderix.android.bjly.model.HotelDetail;
import cn.solderix.android.bjly.model.Label;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.HotelDetailResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.HotelListResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.LabelResponseMessage;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.widget.FixedLabelContainer;
import cn.solderix.android.bjly.widget.FooterView;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 酒店首页
 * 
 */
public class HotelFragment extends BaseListFragment implements
		View.OnClickListener {
	private final static String TAG = "HotelFragment";
	/**
	 * TAB_LEFT and TAB_CENTER are the plain listings. The two _LABEL values are the same tabs
	 * filtered by a theme label, and they keep their own page counters and page maxes.
	 */
	private final static int TAB_LEFT = 0;
	private final static int TAB_CENTER = 1;
	private final static int TAB_LEFT_LABEL = 2;
	private final static int TAB_CENTER_LABEL = 3;

	/**
	 * Request codes handed to startHttpRequst and matched again in onCallbackFromThread to pick
	 * how the response is parsed and shown.
	 */
	private final static int REQUEST_HOLIDAY_VILLAGE = 100;
	private final static int REQUEST_FARMAR_HOUSE = 101;
	private final static int REQUEST_HOTEL_DETAIL = 102;
	private final static int REQUEST_HOLIDAY_VILLAGE_BY_KEY = 103;
	private final static int REQUEST_FARMAR_HOUSE_BY_KEY = 104;
	private final static int REQUEST_HOLIDAY_VILLAGE_BY_LABEL = 105;
	private final static int REQUEST_FARMAR_HOUSE_BY_LABEL = 106;
	private final static int REQUEST_HOLIDAY_VILLAGE_LABEL = 107;
	private final static int REQUEST_FARMAR_HOUSE_LABEL = 108;

	private FooterView mFooterView;
	private CustomLoadingDialog mLoadingDialog;// 加载框
	private ImageButton searchButton;
	private LinearLayout mActionBarLeftLayout, mActionBarRightLayout;
	private ImageView actionBarRightImage;
	private TextView actionBarTitleView;
	private View tabLeft, tabCenter, tabRight;
	private EditText mEditTextView;

	private View mEmptyView;
	private HotelAdapter mAdapter;
	private ListView mListView;
	/**
	 * Index just past the last visible row, kept by onScroll and compared with the adapter count
	 * when scrolling stops.
	 */
	private int mLastItem;

	private HomeActivity mActivity;// 主要activity
	private View rootView;
	/**
	 * Decides the Searchtype, Tid, page counter and cache of each request, and which page max
	 * parseHotelList writes when a response arrives.
	 */
	private int mSelectedTab = TAB_LEFT;

	protected SlidingMenu menu;
	private View mMenuView;
	private FixedLabelContainer labelContainer;

	/**
	 * Each page number is the next page to request, starting at 1 and raised after each non-empty
	 * response. Each max is the page count taken from the last response for that tab.
	 */
	private int holidayVillagePageNumber = 1;// 假日乡村页码数
	private int farmarHousePageNumber = 1;// 农家乐页码数
	private int holidayVillagePageMax;// 假日乡村总页码
	private int farmarHousePageNumberMax;// 农家乐总页码
	private int holidayVillageLabelPageNumber = 1;
	private int holidayVillageLabelPageMax;
	private int farmarHouseLabelPageNumber = 1;
	private int farmarHouseLabelPageMax;
	/**
	 * Set by getHotelFromServer and cleared by each list response, so loadMoreDate does not send a
	 * second page request while one is pending.
	 */
	private boolean mLoading;

	/**
	 * mSearchThemeWord is the label text last tapped and mSearchTheme its id from mThemeLabelMap;
	 * an empty id leaves Tid out of the request.
	 */
	private String mSearchTheme = null;
	private String mSearchThemeWord = null;
	private String mSearchErea = null;// 地区查询
	private String[] mThemeLabels = null;// 主题标签
	/**
	 * Maps label name to label id, rebuilt on each non-empty label response so the tapped label
	 * text can be turned into an id.
	 */
	private HashMap<String, String> mThemeLabelMap = new HashMap<String, String>();

	/**
	 * Caches of every plain-tab page received, so selectTab can reuse them instead of refetching;
	 * only the two plain request codes append here, and a label tap clears both.
	 */
	private ArrayList<Hotel> mHolidayVillageList = new ArrayList<Hotel>();
	private ArrayList<Hotel> mFarmarHouseList = new ArrayList<Hotel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.hotel_fragment_layout, container,
				false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView binds the views and selects TAB_LEFT before this call, so the label request
		// goes out for the left tab.
		initView();
		getHotelThemeFromServer();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws if the host is not a HomeActivity; mActivity is used to open the main
		// menu from the action bar.
		mActivity = (HomeActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Binds the action bar, tabs, search box and list, then selects TAB_LEFT to start the first
	 * requests. It also shows the loading dialog, which stays up until a response dismisses it.
	 */
	private void initView() {
		searchButton = (ImageButton) rootView.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(this);

		mActionBarLeftLayout = (LinearLayout) rootView
				.findViewById(R.id.action_bar_left);
		mActionBarLeftLayout.setOnClickListener(this);

		actionBarRightImage = (ImageView) rootView
				.findViewById(R.id.action_bar_right_image);
		actionBarRightImage.setVisibility(View.INVISIBLE);

		actionBarTitleView = (TextView) rootView
				.findViewById(R.id.action_bar_title);
		actionBarTitleView.setText(getResources().getString(
				R.string.hotel_fragment_title));
		rootView.findViewById(R.id.action_bar_button).setVisibility(View.GONE);

		mLoadingDialog = new CustomLoadingDialog(getActivity(), "", false);

		tabLeft = rootView.findViewById(R.id.hotelTabLeft);
		tabLeft.setOnClickListener(this);
		tabCenter = rootView.findViewById(R.id.hotelTabCenter);
		tabCenter.setOnClickListener(this);
		tabRight = rootView.findViewById(R.id.hotelTabRight);
		tabRight.setOnClickListener(this);

		mEditTextView = (EditText) rootView.findViewById(R.id.searchEdit);
		mEditTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean ret = false;
				switch (actionId) {
				// Returns true only after a search has started; empty text shows a toast and
				// leaves the action unconsumed.
				case EditorInfo.IME_ACTION_SEARCH:
					String mSearchKeyWords = mEditTextView.getText().toString();
					if (mSearchKeyWords.length() > 0) {

						goSearch(mSearchKeyWords);
						ret = true;
					} else {
						Toast.makeText(
								getActivity().getApplicationContext(),
								"请输入关键字",
								Toast.LENGTH_SHORT).show();
					}

					break;

				}
				return ret;

			}
		});
		mEditTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText) v;
				// On focus the hint is parked in the view's tag and cleared; on losing focus it is
				// restored from that tag, so the two branches depend on each other.
				if (hasFocus) {
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				} else {
					textView.setHint((String) textView.getTag());
				}

			}
		});

		mListView = (ListView) rootView.findViewById(android.R.id.list);
		// Load-more footer, started hidden; list responses set its prompt through showPrompt, 0
		// while more pages remain and 2 after the last.
		mFooterView = (FooterView) (getActivity().getLayoutInflater().inflate(
				R.layout.loadmore, null));
		mFooterView.setVisibility(View.GONE);
		mListView.addFooterView(mFooterView);
		mAdapter = new HotelAdapter(getActivity(), mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mListScrollListener);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row sits at position getCount(), so taps on it are ignored here.
				if (position >= mAdapter.getCount()) {
					return;
				}
				Hotel hotel = (Hotel) mAdapter.getItem(position);
				// The detail request reads mSelectedTab to choose its stype.
				getHotelDetailFromServer(String.valueOf(hotel.sId));
			}
		});
		mEmptyView = rootView.findViewById(R.id.emptyView);
		selectTab(TAB_LEFT);
		if (mLoadingDialog != null) {
			if (mLoadingDialog.isShowing() == false) {
				mLoadingDialog.show();
			}
		}
	}

	/**
	 * Switches mSelectedTab and the tab highlight, then loads data for the new tab. The plain tabs
	 * refetch their labels, then rerun the typed keyword search, reuse the cached list, or fetch
	 * when the cache is empty. The label tabs fetch only once a label has been chosen.
	 */
	public void selectTab(final int type) {
		switch (type) {
		case TAB_LEFT:
			mSelectedTab = TAB_LEFT;
			tabCenter.setSelected(false);
			tabLeft.setSelected(true);
			getHotelThemeFromServer();
			// Typed text wins over the cache, so switching tabs with text in the box searches the
			// newly selected tab's listings.
			String mSearchKeyWords = mEditTextView.getText().toString();
			if (!TextUtils.isEmpty(mSearchKeyWords)) {
				goSearch(mSearchKeyWords);
			} else {

				// An empty cache means no plain page has arrived for this tab, so the current page
				// number for the tab is requested.
				if (mHolidayVillageList.size() == 0) {
					getHotelFromServer(false);
				} else {
					mAdapter.setList(mHolidayVillageList);
				}
			}

			break;
		case TAB_CENTER:
			mSelectedTab = TAB_CENTER;
			tabCenter.setSelected(true);
			tabLeft.setSelected(false);
			
			getHotelThemeFromServer();
			 String mSearchKeyWords2 = mEditTextView.getText().toString();
			if (!TextUtils.isEmpty(mSearchKeyWords2)) {
				goSearch(mSearchKeyWords2);
			} else {
				if (mFarmarHouseList.size() == 0) {
					getHotelFromServer(false);
				} else {
					mAdapter.setList(mFarmarHouseList);
				}
			}
			break;
		case TAB_LEFT_LABEL:
			mSelectedTab = TAB_LEFT_LABEL;
			tabCenter.setSelected(false);
			tabLeft.setSelected(true);
			// With no label chosen, the label tab keeps whatever the list already shows.
			if(!TextUtils.isEmpty(mSearchThemeWord)){
				getHotelFromServer(false);
			}
	
			break;
		case TAB_CENTER_LABEL:
			mSelectedTab = TAB_CENTER_LABEL;
			tabCenter.setSelected(true);
			tabLeft.setSelected(false);
			if(!TextUtils.isEmpty(mSearchThemeWord)){
				getHotelFromServer(false);
			}
			break;
		}
	}

	/**
	 * 从服务器获取酒店详情信息
	 * 
	 * @param sId
	 */
	public void getHotelDetailFromServer(String sId) {

		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "resource"));
		parameter.add(new RequestParameter("act", "resource_info"));
		parameter.add(new RequestParameter("sId", sId));
		// Left and left-label selections send stype 3 and center ones stype 4; the response opens
		// the detail screen from onCallbackFromThread.
		if (mSelectedTab == TAB_LEFT || mSelectedTab == TAB_LEFT_LABEL) {
			parameter.add(new RequestParameter("stype", "3"));
		} else if (mSelectedTab == TAB_CENTER || mSelectedTab == TAB_CENTER_LABEL) {
			parameter.add(new RequestParameter("stype", "4"));
		}

		// The dialog stays up until the REQUEST_HOTEL_DETAIL response dismisses it.
		if (mLoadingDialog != null) {
			if (mLoadingDialog.isShowing() == false) {
				mLoadingDialog.show();
			}
		}
		startHttpRequst("GET", "http://api.travel-guide.example/app/resource.php", parameter, false,
				REQUEST_HOTEL_DETAIL);
	}

	/**
	 * 从服务器获取酒店信息
	 * 
	 * @param fromThisPage
	 */
	private void getHotelFromServer(boolean fromThisPage) {
		mLoading = true;
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "resource"));
		parameter.add(new RequestParameter("act", "resourec_list"));
		// The defaults are those of the left plain tab. Each branch below swaps in the Searchtype,
		// request code and page counter of the selected tab, and the label tabs add Tid only when
		// a label id is known.
		int searchType = 11;
		int CODE = REQUEST_HOLIDAY_VILLAGE;
		int pageNumber = 1;

		if (mSelectedTab == TAB_LEFT) {
			searchType = 11;
			CODE = REQUEST_HOLIDAY_VILLAGE;
			pageNumber = holidayVillagePageNumber;
		} else if (mSelectedTab == TAB_CENTER) {
			searchType = 12;
			CODE = REQUEST_FARMAR_HOUSE;
			pageNumber = farmarHousePageNumber;
		} else if (mSelectedTab == TAB_LEFT_LABEL) {
			searchType = 6;
			CODE = REQUEST_HOLIDAY_VILLAGE_BY_LABEL;
			pageNumber = holidayVillageLabelPageNumber;
			if (mSearchTheme != null && !mSearchTheme.equals("")) {
				parameter.add(new RequestParameter("Tid", mSearchTheme));
			}
		} else if (mSelectedTab == TAB_CENTER_LABEL) {
			searchType = 7;
			CODE = REQUEST_FARMAR_HOUSE_BY_LABEL;
			pageNumber = farmarHouseLabelPageNumber;
			if (mSearchTheme != null && !mSearchTheme.equals("")) {
				parameter.add(new RequestParameter("Tid", mSearchTheme));
			}
		}

		// On a plain tab with text in the box, the request becomes a keyword search. It sends
		// Searchtype 6 or 7 as the label tabs do, and the keyword as Base64 with no line breaks.
		// Both tabs use REQUEST_HOLIDAY_VILLAGE_BY_KEY, whose handler picks the counter from
		// mSelectedTab. This is how loadMoreDate continues a search past page 1.
		String key = mEditTextView.getText().toString();
		if ((mSelectedTab == TAB_LEFT || mSelectedTab == TAB_CENTER) && !TextUtils.isEmpty(key)) {
			searchType = (mSelectedTab == TAB_LEFT) ? 6 : 7;
			CODE = REQUEST_HOLIDAY_VILLAGE_BY_KEY;
			parameter.add(new RequestParameter("Keyword", Base64.encodeToString(key.getBytes(),Base64.NO_WRAP)));
		}
		parameter.add(new RequestParameter("Searchtype", String
				.valueOf(searchType)));
		parameter.add(new RequestParameter("Pagenum", String
				.valueOf(pageNumber)));
		startHttpRequst("GET", "http://api.travel-guide.example/app/resource.php", parameter, fromThisPage,
				CODE);
	}

	/**
	 * Dispatches on the request code given to startHttpRequst. The list cases clear mLoading,
	 * every case dismisses a showing loading dialog, and counters advance only on non-empty pages.
	 */
	@Override
	public void onCallbackFromThread(String resultJson, int requestCode) {
		switch (requestCode) {
		case REQUEST_HOLIDAY_VILLAGE:
			mLoading = false;
			ArrayList<Hotel> holidayVillageList = parseHotelList(resultJson);
			
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			// Page 1 replaces the adapter rows and later pages append. The counter then names the
			// next page. For example, with a page max of 3, the counter becomes 4 after page 3, so
			// the footer gets prompt 2 and loadMoreDate stops.
			if (holidayVillageList != null && holidayVillageList.size() > 0) {
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mHolidayVillageList.addAll(holidayVillageList);
				if (holidayVillagePageNumber == 1) {
					mAdapter.setList(holidayVillageList);
				} else {
					mAdapter.addList(holidayVillageList);
				}
				holidayVillagePageNumber++;

				if (holidayVillagePageNumber <= holidayVillagePageMax) {
					mFooterView.showPrompt(0);
				} else {
					mFooterView.showPrompt(2);
				}
			} else {
				// An empty or failed page shows the empty view only when nothing is cached, so
				// rows from earlier pages stay visible.
				if(mHolidayVillageList.size() == 0){
					mEmptyView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				
			}
			break;
		case REQUEST_FARMAR_HOUSE:
			mLoading = false;
			ArrayList<Hotel> farmarHouseList = parseHotelList(resultJson);
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			if (farmarHouseList != null && farmarHouseList.size() > 0) {
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mFarmarHouseList.addAll(farmarHouseList);
				if (farmarHousePageNumber == 1) {
					mAdapter.setList(farmarHouseList);
				} else {
					mAdapter.addList(farmarHouseList);
				}
				farmarHousePageNumber++;

				if (farmarHousePageNumber <= farmarHousePageNumberMax) {
					mFooterView.showPrompt(0);
				} else {
					mFooterView.showPrompt(2);
				}
			} else {
				if(mFarmarHouseList.size() == 0){
					mEmptyView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				
			}
			break;
		case REQUEST_HOTEL_DETAIL:
			HotelDetail hotel = parseHotelDetail(resultJson);
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			if (hotel != null) {
				Intent intent = new Intent(getActivity(),
						HotelDetailWebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("HOTELDETAIL", hotel);
				// type is 1 for left selections and 0 for center ones, matching the stype chosen
				// when the request was sent.
				if (mSelectedTab == TAB_LEFT || mSelectedTab == TAB_LEFT_LABEL) {
					bundle.putInt("type", 1);
				} else if (mSelectedTab == TAB_CENTER || mSelectedTab == TAB_CENTER_LABEL) {
					bundle.putInt("type", 0);
				}
				intent.putExtras(bundle);
				startActivity(intent);

			} else {
				Toast.makeText(getActivity(), "抱歉，没有酒店的介绍信息", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// Keyword results are not cached. The counter used is the plain one for the current tab,
		// which goSearch reset to 1, so the first result replaces the list.
		case REQUEST_HOLIDAY_VILLAGE_BY_KEY:
			mLoading = false;
			ArrayList<Hotel> holidayVillageListByKey = parseHotelList(resultJson);
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			if (holidayVillageListByKey != null && holidayVillageListByKey.size() > 0) {
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				if (mSelectedTab == TAB_LEFT || mSelectedTab == TAB_LEFT_LABEL) {

					if (holidayVillagePageNumber == 1) {
						mAdapter.setList(holidayVillageListByKey);
					} else {
						mAdapter.addList(holidayVillageListByKey);
					}
					holidayVillagePageNumber++;

					if (holidayVillagePageNumber <= holidayVillagePageMax) {
						mFooterView
								.showPrompt(0);
					} else {
						mFooterView
								.showPrompt(2);
					}
				} else if (mSelectedTab == TAB_CENTER || mSelectedTab == TAB_CENTER_LABEL) {
					if (farmarHousePageNumber == 1) {
						mAdapter.setList(holidayVillageListByKey);
					} else {
						mAdapter.addList(holidayVillageListByKey);
					}
					farmarHousePageNumber++;

					if (farmarHousePageNumber <= farmarHousePageNumberMax) {
						mFooterView
								.showPrompt(0);
					} else {
						mFooterView
								.showPrompt(2);
					}
				}
			} else {
				// Unlike the plain cases, an empty or failed keyword or label result always hides
				// the list.
				mListView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
			}
			break;
		case REQUEST_HOLIDAY_VILLAGE_BY_LABEL:
			mLoading = false;
			ArrayList<Hotel> holidayVillageListByLabel = parseHotelList(resultJson);
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			if (holidayVillageListByLabel != null && holidayVillageListByLabel.size() > 0) {
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				Log.i(TAG, "on callback REQUEST_HOLIDAY_VILLAGE_BY_LABEL hotelList length" + holidayVillageListByLabel.size());

				if (holidayVillageLabelPageNumber == 1) {
					mAdapter.setList(holidayVillageListByLabel);
				} else {
					mAdapter.addList(holidayVillageListByLabel);
				}
				// Pre-increment: the counter becomes the next page before it is compared with the
				// max.
				if (++holidayVillageLabelPageNumber <= holidayVillageLabelPageMax) {
					mFooterView.showPrompt(0);
				} else {
					mFooterView
							.showPrompt(2);
				}
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
			break;
		case REQUEST_FARMAR_HOUSE_BY_LABEL:
			mLoading = false;
			ArrayList<Hotel> farmarHouseListByLabel = parseHotelList(resultJson);
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			if (farmarHouseListByLabel != null && farmarHouseListByLabel.size() > 0) {
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				Log.i(TAG, "on callback REQUEST_FARMAR_HOUSE_BY_LABEL hotelList length" + farmarHouseListByLabel.size());

				if (farmarHouseLabelPageNumber == 1) {
					mAdapter.setList(farmarHouseListByLabel);
				} else {
					mAdapter.addList(farmarHouseListByLabel);
				}
				if (++farmarHouseLabelPageNumber <= farmarHouseLabelPageMax) {
					mFooterView.showPrompt(0);
				} else {
					mFooterView
							.showPrompt(2);
				}
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
			break;

		// Rebuilds the name-to-id map and the label texts from the response, then creates or
		// refreshes the sliding menu; an empty or failed response keeps the previous labels.
		case REQUEST_HOLIDAY_VILLAGE_LABEL:
			ArrayList<Label> holidayLabelList = parseLabelList(resultJson);
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			if (holidayLabelList != null && holidayLabelList.size() > 0) {
				mThemeLabelMap.clear();
				String[] labels = new String[holidayLabelList.size()];
				String[] ids = new String[holidayLabelList.size()];
				for (int i = 0; i < labels.length; i++) {
					Label label = holidayLabelList.get(i);
					mThemeLabelMap.put(label.labelName, label.labelId);
					labels[i] = label.labelName;
					ids[i] = label.labelId;
				}
				mThemeLabels = labels;
				initSlidingMenu();
			}
			break;
		case REQUEST_FARMAR_HOUSE_LABEL:
			ArrayList<Label> farmarLabelList = parseLabelList(resultJson);
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			if (farmarLabelList != null && farmarLabelList.size() > 0) {
				mThemeLabelMap.clear();
				String[] labels = new String[farmarLabelList.size()];
				String[] ids = new String[farmarLabelList.size()];
				for (int i = 0; i < labels.length; i++) {
					Label label = farmarLabelList.get(i);
					mThemeLabelMap.put(label.labelName, label.labelId);
					labels[i] = label.labelName;
					ids[i] = label.labelId;
				}
				mThemeLabels = labels;
				initSlidingMenu();
			}
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchButton:
			// Same as the keyboard search action, except that it also hides the soft keyboard
			// after starting the search.
			String mSearchKeyWords = mEditTextView.getText().toString();

			if (!TextUtils.isEmpty(mSearchKeyWords)) {
				goSearch(mSearchKeyWords);
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0); // 强制隐藏键盘
			} else {
				Toast.makeText(getActivity().getApplicationContext(),
						"请输入关键字",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.action_bar_left:
			mActivity.showMenu();
			break;
		case R.id.hotelTabLeft:
			selectTab(TAB_LEFT);
			break;
		case R.id.hotelTabCenter:
			selectTab(TAB_CENTER);
			break;
		// The right tab only opens the label menu, which exists once the first non-empty label
		// response has arrived.
		case R.id.hotelTabRight:
			if (menu != null) {
				menu.showMenu();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts page 1 of a keyword search for the current tab. A label tab falls back to its plain
	 * tab, so later paging and result handling use the plain counters, and no Tid is sent.
	 */
	public void goSearch(String key) {
		if (!TextUtils.isEmpty(key)) {
			int searchType = 6;
			if (mSelectedTab == TAB_LEFT || mSelectedTab == TAB_LEFT_LABEL) {
				holidayVillagePageNumber = 1;
				searchType = 6;
				mSelectedTab = TAB_LEFT;
			} else if (mSelectedTab == TAB_CENTER || mSelectedTab == TAB_CENTER_LABEL) {
				farmarHousePageNumber = 1;
				searchType = 7;
				mSelectedTab = TAB_CENTER;
			}

			List<RequestParameter> parameter = new ArrayList<RequestParameter>();
			parameter.add(new RequestParameter("requset", "resource"));
			parameter.add(new RequestParameter("act", "resourec_list"));

			parameter.add(new RequestParameter("Searchtype", String
					.valueOf(searchType)));
			// Same keyword encoding and Searchtype as getHotelFromServer uses for a plain tab with
			// text, so a later page requested by loadMoreDate matches this first request.
			parameter.add(new RequestParameter("Keyword", Base64.encodeToString(key.getBytes(),Base64.NO_WRAP)));
			parameter.add(new RequestParameter("Pagenum", String
					.valueOf(1)));

			if (mLoadingDialog != null) {
				if (mLoadingDialog.isShowing() == false) {
					mLoadingDialog.show();
				}
			}
			startHttpRequst("GET", "http://api.travel-guide.example/app/resource.php", parameter, false,
					REQUEST_HOLIDAY_VILLAGE_BY_KEY);
		}
	}

	/**
	 * Asks for the label list of the selected plain tab; any other selection sends no Searchtype,
	 * and its response is handled as left-tab labels.
	 */
	private void getHotelThemeFromServer() {
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "resource"));
		parameter.add(new RequestParameter("act", "resource_dic"));

		int CODE = REQUEST_HOLIDAY_VILLAGE_LABEL;
		if (mSelectedTab == TAB_LEFT) {
			parameter.add(new RequestParameter("Searchtype", "djczt"));
			CODE = REQUEST_HOLIDAY_VILLAGE_LABEL;
		} else if (mSelectedTab == TAB_CENTER) {
			parameter.add(new RequestParameter("Searchtype", "njlzt"));
			CODE = REQUEST_FARMAR_HOUSE_LABEL;
		}
		startHttpRequst("GET", "http://api.travel-guide.example/app/resource.php", parameter, false, CODE);
	}

	/**
	 * Returns null when the JSON string is empty or the parsed message text is non-empty;
	 * otherwise it returns the hotel list. It also stores the response page count into the max of
	 * the tab selected now, so the tab at response time decides which max changes.
	 */
	private ArrayList<Hotel> parseHotelList(String resultJson) {
		ArrayList<Hotel> hotelList = null;
		if (!resultJson.isEmpty()) {
			HotelListResponseMessage s = new HotelListResponseMessage();
			s.parseResponse(resultJson);
			String errMessage = s.getMessage();
			if (!errMessage.isEmpty()) {
				return null;
			}
			hotelList = s.getHotelList();
			if (mSelectedTab == TAB_LEFT) {
				holidayVillagePageMax = s.getPageSize();
			} else if (mSelectedTab == TAB_CENTER) {
				farmarHousePageNumberMax = s.getPageSize();
			} else if (mSelectedTab == TAB_LEFT_LABEL) {
				holidayVillageLabelPageMax = s.getPageSize();
			} else if (mSelectedTab == TAB_CENTER_LABEL) {
				farmarHouseLabelPageMax = s.getPageSize();
			}
		}
		return hotelList;
	}

	/**
	 * Returns the detail only when the body is non-empty and the parsed message is empty;
	 * otherwise it returns null, which the caller turns into a toast.
	 */
	private HotelDetail parseHotelDetail(String resultJson) {
		HotelDetail hotel = null;
		if (!resultJson.isEmpty()) {
			HotelDetailResponseMessage s = new HotelDetailResponseMessage();
			s.parseResponse(resultJson);
			String errMessage = s.getMessage();
			if (errMessage.isEmpty()) {
				hotel = s.getHotelDetail();
			}
		}
		return hotel;
	}

	/**
	 * Returns null when the JSON string is empty or the parsed message text is non-empty,
	 * otherwise the parsed label list.
	 */
	private ArrayList<Label> parseLabelList(String resultJson) {
		ArrayList<Label> labelList = null;
		if (!resultJson.isEmpty()) {
			LabelResponseMessage s = new LabelResponseMessage();
			s.parseResponse(resultJson);
			String errMessage = s.getMessage();
			if (!errMessage.isEmpty()) {
				return null;
			}
			labelList = s.getLabelList();
		}
		return labelList;
	}

	/**
	 * The first call builds the right-side menu around the label container and attaches it to the
	 * activity; later calls only give the container the new labels.
	 */
	private void initSlidingMenu() {
		if (menu != null) {
			labelContainer.setLabel(mThemeLabels);
			return;
		}

		mMenuView = getActivity().getLayoutInflater().inflate(
				R.layout.label_layout, null);
		labelContainer = (FixedLabelContainer) mMenuView
				.findViewById(R.id.label_container);


		menu = new SlidingMenu(getActivity());
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		menu.setShadowDrawable(R.drawable.slidingmenu_shadow);

		menu.attachToActivity(getActivity(), SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(mMenuView);

		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
			}
		});
		// The container is configured on its first layout, when getWidth returns its real width;
		// the listener removes itself so the setup runs once.
		ViewTreeObserver viewTreeObserver = labelContainer.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				labelContainer.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				labelContainer.setSpace(10, 10);
				labelContainer.setWidth(labelContainer.getWidth());
				labelContainer
						.setLabelBackgroundResId(R.drawable.label_background_round_corner);
				labelContainer.setDisplayEmptyLabel(false);
				labelContainer.setOnClickListener(mLabelListener);
				labelContainer.setLabel(mThemeLabels);
			}
		});

	}

	/**
	 * Tapping a label clears the search text so getHotelFromServer does not turn the request into
	 * a keyword search. It then closes the menu and resolves the label id. Every page counter,
	 * cache and adapter row is reset, and the label tab of the current side is selected so its
	 * first page is fetched.
	 */
	private View.OnClickListener mLabelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
				mEditTextView.setText("");
				mEditTextView.setHint(getResources().getString(R.string.search_hint));
				if (menu.isMenuShowing()) {
					menu.showContent(false);
				}
				mSearchThemeWord = ((TextView)v).getText().toString();
				mSearchTheme = getLabelId(mSearchThemeWord);
				mHolidayVillageList.clear();
				holidayVillagePageNumber = 1;
				farmarHousePageNumber = 1;
				holidayVillageLabelPageNumber = 1;
				farmarHouseLabelPageNumber = 1;
				mFarmarHouseList.clear();
				// clear does not notify the list, so the explicit notify follows it.
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
				if(mSelectedTab == TAB_LEFT || mSelectedTab == TAB_LEFT_LABEL){
					selectTab(TAB_LEFT_LABEL);
				}else if(mSelectedTab == TAB_CENTER || mSelectedTab == TAB_CENTER_LABEL){
					selectTab(TAB_CENTER_LABEL);
				}

		}
	};

	/**
	 * Returns the empty string for an unknown name, which getHotelFromServer treats as no Tid.
	 */
	private String getLabelId(String name) {
		String id = "";
		if (mThemeLabelMap.containsKey(name)) {
			id = mThemeLabelMap.get(name);
		}
		return id;

	}

	/**
	 * Requests the next page only while the selected tab's counter is within its page max and no
	 * list request is pending. For example, a counter of 4 with a max of 3 sends nothing.
	 */
	@Override
	protected void loadMoreDate() {
		switch (mSelectedTab) {
		case TAB_LEFT:
			if (holidayVillagePageNumber <= holidayVillagePageMax && !mLoading) {
				getHotelFromServer(false);
			}
			break;
		case TAB_CENTER:
			if (farmarHousePageNumber <= farmarHousePageNumberMax && !mLoading) {
				getHotelFromServer(false);
			}
			break;
		case TAB_LEFT_LABEL:
			if (holidayVillageLabelPageNumber <= holidayVillageLabelPageMax && !mLoading) {
				getHotelFromServer(false);
			}
			break;
		case TAB_CENTER_LABEL:
			if (farmarHouseLabelPageNumber <= farmarHouseLabelPageMax && !mLoading) {
				getHotelFromServer(false);
			}
			break;
		}
		super.loadMoreDate();
	}

	public void goTop(View view) {
		mListView.setSelection(0);
	}

	private AbsListView.OnScrollListener mListScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The count is taken from the adapter the list reports, which wraps HotelAdapter
			// together with the footer. With 10 hotels the condition is first plus visible equal
			// to 11, meaning the footer is on screen and scrolling has stopped.
			if (mLastItem == view.getAdapter().getCount()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				loadMoreDate();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mLastItem = firstVisibleItem + visibleItemCount;
		}
	};

	/**
	 * Row views kept in each row's tag by getView so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView hotel_pic;
		TextView hotel_name, hotel_price, hotel_address, hotel_distance;
	}

	/**
	 * Holds its own copy of the rows shown: setList replaces it and addList appends. Once rows
	 * exist, setList and notifyDataSetChanged show the list and hide any view stored in the list
	 * view's tag.
	 */
	public class HotelAdapter extends BaseAdapter {

		private ArrayList<Hotel> mHotelList = new ArrayList<Hotel>();
		private Context mContext;
		private ListView mListView;

		public HotelAdapter(Context context, ListView view) {
			mContext = context;
			mListView = view;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
		
			Hotel hotel = (Hotel) getItem(position);
			final String url = hotel.sUrl;				
			final ViewHolder holder;
			if (convertview == null) {
				holder = new ViewHolder();
				convertview = LayoutInflater.from(mContext).inflate(
						R.layout.hotel_item_layout, null);
				holder.hotel_pic = (ImageView) convertview
						.findViewById(R.id.hotel_pic);
				holder.hotel_name = (TextView) convertview
						.findViewById(R.id.hotel_name);
				holder.hotel_price = (TextView) convertview
						.findViewById(R.id.hotel_price);
				holder.hotel_address = (TextView) convertview
						.findViewById(R.id.hotel_address);
				holder.hotel_distance = (TextView) convertview
						.findViewById(R.id.hotel_distance);
				convertview.setTag(holder);
				// A false tag marks a new row whose image waits for its first layout, when width
				// and height are known. The listener sets the tag true, removes itself and loads
				// the image at that size.
				if (StringUtil.isNotEmpty(url)) {
					// 标记图片尚未完成布局，布局完成后再按实际尺寸加载
					holder.hotel_pic.setTag(false);
					holder.hotel_pic.getViewTreeObserver().addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									holder.hotel_pic.setTag(true);
									holder.hotel_pic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
									int width = holder.hotel_pic.getWidth();
									int height = holder.hotel_pic.getHeight();
									AsyncImageLoader.AsyncSetImage(holder.hotel_pic, url, width, height);
								}
							});
				}
				
				
			} else {
				holder = (ViewHolder) convertview.getTag();
			}
	
			if (StringUtil.isNotEmpty(url)) {
				// Rows already laid out, and rows whose tag was never set because they were
				// created without a URL, load at their current size; a false tag leaves loading to
				// the layout listener.
				boolean finishedLayout = !Boolean.FALSE.equals(holder.hotel_pic.getTag());
				if(finishedLayout) {
					AsyncImageLoader.AsyncSetImage(holder.hotel_pic, url, holder.hotel_pic.getWidth(), holder.hotel_pic.getHeight());
				}
			} else {
				// Clears the picture so a recycled row does not keep the previous hotel's image.
				holder.hotel_pic.setImageDrawable(null);
			}
			
			holder.hotel_name.setText(hotel.sTitle);
			// A NaN price hides the price view; otherwise the double is concatenated as is, so 128
			// shows as ￥128.0起.
			if (Double.isNaN(hotel.sPrice)) {
				holder.hotel_price.setVisibility(View.GONE);
			} else {
				holder.hotel_price.setVisibility(View.VISIBLE);
				holder.hotel_price.setText("￥" + hotel.sPrice + "起");
			}
			holder.hotel_address.setText(hotel.sAddress);
			holder.hotel_distance.setVisibility(View.GONE);
			return convertview;
		}

		public void addList(ArrayList<Hotel> pHotelList) {
			mHotelList.addAll(pHotelList);
			notifyDataSetChanged();
		}

		public void setList(ArrayList<Hotel> pHotelList) {
			// Copies the given list, so later changes to the caller's list, such as the cache
			// growing, do not change these rows.
			mHotelList = new ArrayList<Hotel>(pHotelList);
			notifyDataSetInvalidated();
			if (mHotelList.size() > 0) {
				mListView.setVisibility(View.VISIBLE);
				View emptyView = (View) mListView.getTag();
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (mHotelList.size() > 0) {
				mListView.setVisibility(View.VISIBLE);
				View emptyView = (View) mListView.getTag();
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public int getCount() {
			// Zero when the list is empty; getItem likewise returns null in that case.
			return (mHotelList != null && mHotelList.size() > 0) ? mHotelList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (mHotelList != null && mHotelList.size() > 0) ? mHotelList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Empties the rows without notifying the list; the caller must call notifyDataSetChanged
		 * afterwards.
		 */
		public void clear() {
			mHotelList.clear();
		}

	}
}
