/*
 * Lists scenic spots from one HTTP resource endpoint in four modes: by hot on the left tab, by
 * distance on the center tab, and a theme-filtered variant of each, plus keyword search. Each
 * request goes out through startHttpRequst with a request code, and onCallbackFromThread maps that
 * code back to a mode. It then parses the JSON and fills the shared adapter, the page counters and
 * the page maxima. loadMoreDate uses those counters and the mLoading flag to fetch later pages one
 * at a time. The theme labels requested at startup build a right-side sliding menu; tapping a
 * label resets all paging state and switches to the matching label mode.
 */
package cn.solderix.android.bjly.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.main.HomeActivity;
import cn.solderix.android.bjly.activity.scenicspots.ScenicSpotsDetailWebViewActivity;
import cn.solderix.android.bjly.adapter.ScenicSpotsAdapter;
import cn.solderix.android.bjly.model.Label;
import cn.solderix.android.bjly.model.Sight;
import cn.solderix.android.bjly.model.SightDetail;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.LabelResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.SightDetailResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.SightResponseMessage;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.widget.FixedLabelContainer;
import cn.solderix.android.bjly.widget.FooterView;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import com.baidu.location.BDLocation;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Relies on the base class for location start and stop, the coordinates and mLocationReceived, the
 * HTTP call and its callback, and loadMoreDate.
 */
public class ScenicFragment extends BaseListFragment implements OnClickListener {
	private static final String TAG = "ScenicFragment";
	private TextView actionBarTitleView;

	/**
	 * Request codes passed to startHttpRequst and switched on in onCallbackFromThread;
	 * REQUEST_SCENIC_BY_LABEL fetches the theme label dictionary, not a sight list.
	 */
	private static final int REQUEST_SCENIC_BY_DISTANCE = 100;
	private static final int REQUEST_SCENIC_BY_HOT = 101;
	private static final int REQUEST_SCENIC_DETAIL = 102;
	private static final int REQUEST_SCENIC_BY_KEY = 103;
	private static final int REQUEST_SCENIC_BY_LEFT_LABEL = 104;
	private static final int REQUEST_SCENIC_BY_CENTER_LABEL = 105;
	private static final int REQUEST_SCENIC_BY_LABEL = 106;

	/**
	 * List modes: the two plain tabs and their theme-filtered variants. The label variants reuse
	 * the left and center tab views for the selected highlight.
	 */
	private static final int TAB_LEFT = 0;
	private static final int TAB_CENTER = 1;
	private static final int TAB_LEFT_LABEL = 2;
	private static final int TAB_CENTER_LABEL = 3;

	/**
	 * Current mode, rewritten by selectTab and goSearch; getScenicFromServer reads it to pick
	 * Searchtype, request code and page counter.
	 */
	private int mSelectedTab = TAB_LEFT;


	private HomeActivity mActivity;
	private LinearLayout mActionBarLeftLayout;
	private LinearLayout mActionBarRightLayout;
	private ImageButton searchButton;
	private TextView mActionbarButton;

	private View tabLeft;
	private View tabCenter;
	private View tabRight;

	private EditText mEditTextView;

	/**
	 * mSearchTheme is the label id sent as Tid, and mSearchThemeWord is the label text, which
	 * selectTab requires to be non-empty before a label mode fetches. mSearchErea is sent as Aid
	 * when non-empty.
	 */
	private String mSearchTheme = null;
	private String mSearchThemeWord = null;
	private String mSearchErea = null;

	/**
	 * Label names in server order, handed to the label container when the sliding menu is built.
	 */
	private String[] mThemeLabels = null;
	// theme label name -> theme label id
	private HashMap<String, String> mThemeLabelMap = new HashMap<String, String>();

	private SlidingMenu menu;
	private View rootView;
	private View mMenuView;
	private FixedLabelContainer labelContainer;

	private View mEmptyView;

	private FooterView mFooterView;

	private ListView mListView;

	private ScenicSpotsAdapter mListAdapter;

	private CustomLoadingDialog mLoadingDialog;

	/**
	 * One past the last visible row, updated on each scroll and compared with the adapter count
	 * when scrolling stops.
	 */
	private int mLastItem;

	/**
	 * Each counter starts at 1 and holds the next page to request for its mode; it advances only
	 * after a non-empty page arrives. The page maxima come from each response's getPageSize and
	 * start at 0, so loadMoreDate fetches nothing before a first response (1 <= 0 is false).
	 */
	private int mByHotPagenum = 1;
	private int mByDistancePagenum = 1;
	private int mByDistanceLabelPagenum = 1;
	private int mByHotLabelPagenum = 1;
	private int mByDistancePageMax;
	private int mByHotPageMax;
	private int mByDistanceLabelPageMax;
	private int mByHotLabelPageMax;
	private int mResponseTab = TAB_LEFT; // tab whose request produced the response being parsed
	private boolean mLoading;

	/**
	 * Only REQUEST_SCENIC_BY_DISTANCE and REQUEST_SCENIC_BY_HOT responses append here. selectTab
	 * shows a copy of a non-empty cache instead of refetching, and a label tap clears both lists.
	 */
	private ArrayList<Sight> mScenicByDistanceList = new ArrayList<Sight>();
	private ArrayList<Sight> mScenicByHOtList = new ArrayList<Sight>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once. Each request path shows it only if it is not already showing, and each
		// handled response dismisses it.
		mLoadingDialog = new CustomLoadingDialog(getActivity(), "", false);
	}

	@Override
	protected void onLocationReceived(BDLocation location) {
		// The distance list needs a location, and selectTab skips that fetch until one has
		// arrived, so it is started here instead, only while no keyword is entered and nothing
		// has been loaded yet.
		if (mSelectedTab == TAB_CENTER && mScenicByDistanceList.size() == 0
				&& TextUtils.isEmpty(mEditTextView.getText().toString())) {
			// The false flag is passed through to startHttpRequst; the dialog is shown separately
			// just below.
			getScenicFromServer(false);
			if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.scenic_fragment_layout, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (HomeActivity) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Location updates run only while resumed, so a first distance fetch through
		// onLocationReceived can start only in that window.
		super.startLocation();
	}

	@Override
	public void onPause() {
		super.onPause();
		super.stopLocation();
	}

	/**
	 * Must run after onCreateView has stored rootView. It ends by selecting the left tab, which
	 * shows the hot list or starts the first fetch, and by requesting the theme labels that later
	 * build the sliding menu.
	 */
	private void initView() {
		mActionBarRightLayout = (LinearLayout) rootView
				.findViewById(R.id.action_bar_right);
		mActionBarRightLayout.setVisibility(View.INVISIBLE);
		mActionBarLeftLayout = (LinearLayout) rootView
				.findViewById(R.id.action_bar_left);
		mActionBarLeftLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// mActivity was set in onAttach, which runs before the view exists, so it is
				// non-null by the time this click arrives.
				mActivity.showMenu();
			}
		});

		actionBarTitleView = (TextView) rootView
				.findViewById(R.id.action_bar_title);
		actionBarTitleView.setText(getResources().getString(
				R.string.scenic_fragment_title));

		searchButton = (ImageButton) rootView.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(this);

		mActionbarButton = (TextView) rootView
				.findViewById(R.id.action_bar_button);
		mActionbarButton.setVisibility(View.GONE);

		mEditTextView = (EditText) rootView.findViewById(R.id.searchEdit);
		mEditTextView.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				boolean result = false;
				switch (actionId) {
					case EditorInfo.IME_ACTION_SEARCH:
						String mSearchKeyWords = mEditTextView.getText()
								.toString();

						// An empty keyword only shows a toast and returns false, so the IME action
						// is not consumed.
						if (mSearchKeyWords.length() > 0) {
							goSearch(mSearchKeyWords);
							result = true;
						} else {
							showToast(getResources().getString(
									R.string.scenic_fragment_please_input_keyword));
						}
						break;

					default:
						break;
				}
				return result;
			}
		});
		mEditTextView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only mEditTextView gets this listener, so the cast holds. Losing focus restores
				// the hint that was saved in the tag when focus was gained.
				EditText textView = (EditText) v;
				if (hasFocus) {
					// keep the hint in the tag and clear it while editing
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				} else {
					textView.setHint((String) textView.getTag());
				}
			}
		});

		tabLeft = rootView.findViewById(R.id.scenicTabLeft);
		tabCenter = rootView.findViewById(R.id.scenicTabCenter);
		tabRight = rootView.findViewById(R.id.scenicTabRight);

		tabLeft.setOnClickListener(this);
		tabCenter.setOnClickListener(this);
		tabRight.setOnClickListener(this);


		mListView = (ListView) rootView.findViewById(android.R.id.list);

		// The footer is added before setAdapter, so the list wraps the adapter and its count
		// includes the footer row, which the scroll listener relies on.
		mFooterView = (FooterView) getActivity().getLayoutInflater()
				.inflate(R.layout.loadmore, null);
		mFooterView.setVisibility(View.GONE);
		mListView.addFooterView(mFooterView);

		mListAdapter = new ScenicSpotsAdapter(getActivity(), mListView);
		mListView.setOnScrollListener(mListScrollListener);
		mListView.setAdapter(mListAdapter);
		mListView.setDivider(getResources()
				.getDrawable(R.drawable.line_seperator));
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The footer row sits at position == mListAdapter.getCount(), so taps on it are
				// ignored here.
				if (position >= mListAdapter.getCount()) {
					return;
				}
				Sight sight = (Sight) mListAdapter.getItem(position);
				// Only the detail request starts here; the detail screen opens in
				// onCallbackFromThread once the response parses.
				getScenicDetailFromServer(String.valueOf(sight.sId));
			}
		});

		mEmptyView = rootView.findViewById(R.id.emptyView);

		// The first list and the theme labels are requested together; they use separate request
		// codes, so their responses may arrive in either order.
		selectTab(TAB_LEFT);
		if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
		getScenicThemeFromServer();
	}

	@Override
	public void onClick(View v) {
		// The search button also hides the soft keyboard. The right tab does not change the list
		// mode; it only opens the label menu, and menu stays null until the theme labels have
		// arrived.
		switch (v.getId()) {
			case R.id.searchButton:
				String mSearchKeyWords = mEditTextView.getText().toString();
				if (!TextUtils.isEmpty(mSearchKeyWords)) {
					goSearch(mSearchKeyWords);
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							mEditTextView.getWindowToken(), 0);
				} else {
					Toast.makeText(getActivity().getApplicationContext(),
							"请输入关键字", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.scenicTabLeft:
				selectTab(TAB_LEFT);
				break;
			case R.id.scenicTabCenter:
				selectTab(TAB_CENTER);
				break;
			case R.id.scenicTabRight:
				if (menu != null) {
					menu.showMenu();
				}
				break;
		}
	}

	/**
	 * Always requests page 1 and folds a label mode back to its plain tab, so a label filter is
	 * dropped. Left-side modes use Searchtype 4 and center-side modes use 5. The matching page
	 * counter is reset so the response replaces the list through setList.
	 */
	public void goSearch(String key) {
		if (!TextUtils.isEmpty(key)) {
			// 4 remains if mSelectedTab is none of the four modes.
			int searchType = 4;
			if (mSelectedTab == TAB_LEFT || mSelectedTab == TAB_LEFT_LABEL) {
				searchType = 4;
				mSelectedTab = TAB_LEFT;
				mByHotPagenum = 1;
			} else if (mSelectedTab == TAB_CENTER
					|| mSelectedTab == TAB_CENTER_LABEL) {
				searchType = 5;
				mSelectedTab = TAB_CENTER;
				mByDistancePagenum = 1;
			}
			List<RequestParameter> parameter = new ArrayList<RequestParameter>();
			parameter.add(new RequestParameter("requset", "resource"));
			parameter.add(new RequestParameter("act", "resourec_list"));
			parameter.add(new RequestParameter("Searchtype", String
					.valueOf(searchType)));
			// the keyword is sent Base64 encoded
			parameter.add(new RequestParameter("Keyword", Base64
					.encodeToString(key.getBytes(), Base64.NO_WRAP)));
			parameter.add(new RequestParameter("LogIntude", String
					.valueOf(latitude)));
			parameter.add(new RequestParameter("Latitude", String
					.valueOf(longtitude)));
			// Later keyword pages come through loadMoreDate and getScenicFromServer, which adds
			// the Keyword again while the box is non-empty.
			parameter.add(new RequestParameter("Pagenum", String.valueOf(1)));
			if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
			startHttpRequst("GET", "http://api.scenic-guide.example/app/resource.php",
					parameter, false, REQUEST_SCENIC_BY_KEY);
		}

	}

	/**
	 * Sets the mode and the highlight, then picks a source. In a plain tab, typed text re-runs the
	 * keyword search; otherwise a non-empty cache is shown, or else the server is asked. Label
	 * modes fetch whenever a label word is set and use no cache.
	 */
	private void selectTab(int index) {
		mSelectedTab = index;
		if (index == TAB_LEFT) {
			mSelectedTab = index;
			tabCenter.setSelected(false);
			tabLeft.setSelected(true);
			String mSearchKeyWords = mEditTextView.getText().toString();
			if (!TextUtils.isEmpty(mSearchKeyWords)) {
				goSearch(mSearchKeyWords);
			} else {
				if (mScenicByHOtList.size() == 0) {
					getScenicFromServer(false);
				} else {
					// The adapter gets its own copy of the cache. Example: after two hot pages,
					// returning from the center tab shows both pages with no request, and
					// mByHotPagenum is still 3, so scrolling continues with page 3.
					mListAdapter.setList(new ArrayList<Sight>(mScenicByHOtList));
				}
			}
		} else if (index == TAB_CENTER) {
			mSelectedTab = index;
			tabCenter.setSelected(true);
			tabLeft.setSelected(false);
			String mSearchKeyWords = mEditTextView.getText().toString();
			if (!TextUtils.isEmpty(mSearchKeyWords)) {
				goSearch(mSearchKeyWords);
			} else {
				// With no location yet, nothing is fetched and the list keeps its previous rows;
				// onLocationReceived starts the fetch later.
				if (mScenicByDistanceList.size() == 0
						&& mLocationReceived == true) {
					getScenicFromServer(false);
				} else if (mScenicByDistanceList.size() > 0) {
					mListAdapter.setList(new ArrayList<Sight>(mScenicByDistanceList));
				}
			}

		} else if (index == TAB_LEFT_LABEL) {
			mSelectedTab = index;
			tabCenter.setSelected(false);
			tabLeft.setSelected(true);
			if (!TextUtils.isEmpty(mSearchThemeWord)) {
				getScenicFromServer(false);
			}

		} else if (index == TAB_CENTER_LABEL) {
			mSelectedTab = index;
			tabCenter.setSelected(true);
			tabLeft.setSelected(false);
			if (!TextUtils.isEmpty(mSearchThemeWord)) {
				getScenicFromServer(false);
			}
		}

	}

	/**
	 * Builds the list request from the current mode and its page counter: hot sends Searchtype 1,
	 * distance 2, left label 5 with Tid, and center label 4 with Tid. The dialog is shown here
	 * whatever showDialog says, and the flag only goes on to startHttpRequst.
	 */
	private void getScenicFromServer(boolean showDialog) {
		mLoading = true;
		// requestCode stays 0 for an unknown mode, and onCallbackFromThread's default branch
		// ignores it.
		int requestCode = 0;
		int searchType = 4;
		int pageNum = 0;
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "resource"));
		parameter.add(new RequestParameter("act", "resourec_list"));
		if (mSelectedTab == TAB_LEFT) {
			searchType = 1;
			requestCode = REQUEST_SCENIC_BY_HOT;
			pageNum = mByHotPagenum;
		} else if (mSelectedTab == TAB_CENTER) {
			searchType = 2;
			requestCode = REQUEST_SCENIC_BY_DISTANCE;
			pageNum = mByDistancePagenum;
		} else if (mSelectedTab == TAB_LEFT_LABEL) {
			searchType = 5;
			requestCode = REQUEST_SCENIC_BY_LEFT_LABEL;
			pageNum = mByHotLabelPagenum;
			if (mSearchTheme != null && !mSearchTheme.equals("")) {
				parameter.add(new RequestParameter("Tid", mSearchTheme));
			}

		} else if (mSelectedTab == TAB_CENTER_LABEL) {
			searchType = 4;
			requestCode = REQUEST_SCENIC_BY_CENTER_LABEL;
			pageNum = mByDistanceLabelPagenum;
			if (mSearchTheme != null && !mSearchTheme.equals("")) {
				parameter.add(new RequestParameter("Tid", mSearchTheme));
			}
		}
		String key = mEditTextView.getText().toString();
		// Example: left tab, "abc" typed, mByHotPagenum 2 gives Searchtype 4, a Base64 Keyword,
		// Pagenum 2 and code REQUEST_SCENIC_BY_KEY. The response then takes the keyword branch and
		// is not cached.
		if ((mSelectedTab == TAB_LEFT || mSelectedTab == TAB_CENTER) && !TextUtils.isEmpty(key)) {
			searchType = (mSelectedTab == TAB_LEFT) ? 4 : 5;
			requestCode = REQUEST_SCENIC_BY_KEY;
			parameter.add(new RequestParameter("Keyword", Base64
					.encodeToString(key.getBytes(), Base64.NO_WRAP)));
		}
		parameter.add(new RequestParameter("Searchtype", String
				.valueOf(searchType)));
		parameter.add(new RequestParameter("Logintude", String
				.valueOf(latitude)));

		parameter.add(new RequestParameter("Latitude",
				String.valueOf(longtitude)));

		if (mSearchErea != null && !mSearchErea.equals("")) {
			parameter.add(new RequestParameter("Aid", mSearchErea));
		}

		parameter.add(new RequestParameter("Pagenum", String.valueOf(pageNum)));
		if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
		startHttpRequst("GET", "http://api.scenic-guide.example/app/resource.php", parameter,
				showDialog, requestCode);
	}

	/**
	 * Fetches one sight's detail by id with stype fixed at 1; the detail activity starts only from
	 * the response.
	 */
	public void getScenicDetailFromServer(String sId) {
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "resource"));
		parameter.add(new RequestParameter("act", "resource_info"));
		parameter.add(new RequestParameter("sId", sId));
		parameter.add(new RequestParameter("stype", "1"));
		if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
		startHttpRequst("GET", "http://api.scenic-guide.example/app/resource.php", parameter,
				false, REQUEST_SCENIC_DETAIL);
	}

	/**
	 * Requests the theme dictionary and shows no dialog; its response still dismisses one if it is
	 * showing.
	 */
	private void getScenicThemeFromServer() {
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "resource"));
		parameter.add(new RequestParameter("act", "resource_dic"));
		parameter.add(new RequestParameter("Searchtype", "theme"));
		startHttpRequst("GET", "http://api.scenic-guide.example/app/resource.php", parameter,
				false, REQUEST_SCENIC_BY_LABEL);
	}

	@Override
	public void onCallbackFromThread(String resultJson, int requestCode) {
		mResponseTab = requestCode == REQUEST_SCENIC_BY_DISTANCE ? TAB_CENTER
				: requestCode == REQUEST_SCENIC_BY_HOT ? TAB_LEFT
				: requestCode == REQUEST_SCENIC_BY_LEFT_LABEL ? TAB_LEFT_LABEL
				: requestCode == REQUEST_SCENIC_BY_CENTER_LABEL ? TAB_CENTER_LABEL : mSelectedTab;
		switch (requestCode) {
			case REQUEST_SCENIC_BY_DISTANCE:
				mLoading = false;
				ArrayList<Sight> sightList = parseSightList(resultJson);
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				if (sightList != null && sightList.size() > 0) {
					mEmptyView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// A later empty distance page leaves loaded rows on screen, because the empty
					// view appears below only when nothing is cached.
					mScenicByDistanceList.addAll(sightList);
					if (mByDistancePagenum == 1) {
						mListAdapter.setList(sightList);
					} else {
						mListAdapter.addList(sightList);
					}
					// Example with a page max of 3: after page 1 the counter is 2, and 2 <= 3
					// gives prompt 0. After page 3 the counter is 4, and 4 > 3 gives prompt 2, so
					// loadMoreDate stops.
					mByDistancePagenum++;
					if (mByDistancePagenum <= mByDistancePageMax) {
						mFooterView.showPrompt(0);
					} else {
						mFooterView.showPrompt(2);
					}
				} else {
					if (mScenicByDistanceList.size() == 0) {
						mEmptyView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}
				break;
			case REQUEST_SCENIC_DETAIL:
				SightDetail detail = parseSightDetail(resultJson);
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				if (detail != null) {
					Intent intent = new Intent(getActivity(),
							ScenicSpotsDetailWebViewActivity.class);
					Bundle bundle = new Bundle();
					// The parsed detail travels to the web view activity as a Serializable extra
					// under the key SIGHT_DETAIL.
					bundle.putSerializable("SIGHT_DETAIL", detail);
					intent.putExtras(bundle);
					startActivity(intent);
				}

				break;
			case REQUEST_SCENIC_BY_HOT:
				mLoading = false;
				sightList = parseSightList(resultJson);
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				if (sightList != null && sightList.size() > 0) {
					mEmptyView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mScenicByHOtList.addAll(sightList);
					if (mByHotPagenum == 1) {
						mListAdapter.setList(sightList);
					} else {
						mListAdapter.addList(sightList);
					}
					mByHotPagenum++;
					if (mByHotPagenum <= mByHotPageMax) {
						mFooterView.showPrompt(0);
					} else {
						mFooterView.showPrompt(2);
					}
				} else {
					// An empty hot page switches to the empty view even when earlier pages are
					// loaded.
					mEmptyView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}

				break;
			case REQUEST_SCENIC_BY_KEY:
				mLoading = false;
				sightList = parseSightList(resultJson);
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}

				if (sightList != null && sightList.size() > 0) {
					mEmptyView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);

					// Keyword results use the plain tab's counter and max picked by mSelectedTab,
					// which goSearch has already folded to TAB_LEFT or TAB_CENTER. They fill the
					// adapter but never the caches.
					if (mSelectedTab == TAB_LEFT
							|| mSelectedTab == TAB_LEFT_LABEL) {

						if (mByHotPagenum == 1) {
							mListAdapter.setList(sightList);
						} else {
							mListAdapter.addList(sightList);
						}
						mByHotPagenum++;
						if (mByHotPagenum <= mByHotPageMax) {
							mFooterView.showPrompt(0);
						} else {
							mFooterView.showPrompt(2);
						}

					} else if (mSelectedTab == TAB_CENTER
							|| mSelectedTab == TAB_CENTER_LABEL) {

						if (mByDistancePagenum == 1) {
							mListAdapter.setList(sightList);
						} else {
							mListAdapter.addList(sightList);
						}
						mByDistancePagenum++;
						if (mByDistancePagenum <= mByDistancePageMax) {
							mFooterView.showPrompt(0);
						} else {
							mFooterView.showPrompt(2);
						}
					}

				} else {
					mListView.setVisibility(View.GONE);
					mEmptyView.setVisibility(View.VISIBLE);
				}

				break;
			case REQUEST_SCENIC_BY_LEFT_LABEL:
				mLoading = false;
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				sightList = parseSightList(resultJson);
				if (sightList != null && sightList.size() > 0) {
					mEmptyView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					if (mByHotLabelPagenum == 1) {
						mListAdapter.setList(sightList);
					} else {
						mListAdapter.addList(sightList);
					}
					// Like the plain tabs, the counter always names the next page to request.
					if (++mByHotLabelPagenum <= mByHotLabelPageMax) {
						mFooterView.showPrompt(0);
					} else {
						mFooterView.showPrompt(2);
					}
				} else {
					mEmptyView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}

				break;
			case REQUEST_SCENIC_BY_CENTER_LABEL:
				mLoading = false;
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				sightList = parseSightList(resultJson);
				if (sightList != null && sightList.size() > 0) {
					mEmptyView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					if (mByDistanceLabelPagenum == 1) {
						mListAdapter.setList(sightList);
					} else {
						mListAdapter.addList(sightList);
					}
					// Same pre-increment paging as the left label branch, using the center label
					// counter and max.
					if (++mByDistanceLabelPagenum <= mByDistanceLabelPageMax) {
						mFooterView.showPrompt(0);
					} else {
						mFooterView.showPrompt(2);
					}
				} else {
					mEmptyView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}

				break;
			// Rebuilds the name-to-id map from scratch, so a duplicate label name keeps the last
			// id. The menu is built only when at least one label arrives.
			case REQUEST_SCENIC_BY_LABEL:
				ArrayList<Label> labelList = parseLabelList(resultJson);
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				if (labelList != null && labelList.size() > 0) {
					mThemeLabelMap.clear();
					int size = labelList.size();
					String[] labels = new String[size];
					String[] ids = new String[size];
					for (int i = 0; i < size; i++) {
						Label label = labelList.get(i);
						mThemeLabelMap.put(label.labelName, label.labelId);
						labels[i] = label.labelName;
						ids[i] = label.labelId;
					}

					mThemeLabels = labels;
					initSlidingMenu();
				}
				break;

			default:
				break;
		}

	}

	/**
	 * resultJson and the parsed message text must be non-null, because isEmpty is called on both.
	 */
	private ArrayList<Sight> parseSightList(String resultJson) {
		ArrayList<Sight> sightList = null;
		if (!resultJson.isEmpty()) {
			SightResponseMessage message = new SightResponseMessage();
			message.parseResponse(resultJson);
			String errMessage = message.getMessage();
			if (errMessage.isEmpty()) {
				sightList = message.getSightList();
				// The page max is stored for the tab whose request produced the response.
				// Returns null for an empty body or when the server reports a message, and every
				// caller treats null like an empty page.
				if (mResponseTab == TAB_CENTER) {
					mByDistancePageMax = message.getPageSize();
				} else if (mResponseTab == TAB_LEFT) {
					mByHotPageMax = message.getPageSize();
				} else if (mResponseTab == TAB_CENTER_LABEL) {
					mByDistanceLabelPageMax = message.getPageSize();
				} else if (mResponseTab == TAB_LEFT_LABEL) {
					mByHotLabelPageMax = message.getPageSize();
				}
			}
		}
		return sightList;
	}

	/**
	 * A server message is shown as a toast here, and the null result means no detail screen opens.
	 */
	private SightDetail parseSightDetail(String resultJson) {
		SightDetail sightDetail = null;
		if (!resultJson.isEmpty()) {
			SightDetailResponseMessage message = new SightDetailResponseMessage();
			message.parseResponse(resultJson);
			String errMessage = message.getMessage();
			if (errMessage.isEmpty()) {
				sightDetail = message.getSightDetail();
			} else {
				Toast.makeText(getActivity().getApplicationContext(),
						errMessage, Toast.LENGTH_SHORT).show();
			}
		}
		return sightDetail;
	}

	/**
	 * Returns null for an empty body or a server message, and the caller then leaves the menu
	 * unbuilt.
	 */
	private ArrayList<Label> parseLabelList(String resultJson) {
		ArrayList<Label> labelList = null;
		if (!resultJson.isEmpty()) {
			LabelResponseMessage message = new LabelResponseMessage();
			message.parseResponse(resultJson);
			String errMessage = message.getMessage();
			if (errMessage.isEmpty()) {
				labelList = message.getLabelList();
			}
		}
		return labelList;
	}

	/**
	 * Creates a right-side SlidingMenu attached to the activity content, with the label layout as
	 * its menu. The labels are filled in later, on the container's first layout.
	 */
	private void initSlidingMenu() {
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

		// the labels can only be laid out once the container width is known
		ViewTreeObserver vto = labelContainer.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed first so the labels are set once and later layout passes do not re-add
				// them.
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
	 * An unknown name yields "", so mSearchTheme is empty and getScenicFromServer omits Tid.
	 */
	private String getLabelId(String labelName) {
		String result = "";
		if (mThemeLabelMap.containsKey(labelName)) {
			result = mThemeLabelMap.get(labelName);
		}
		return result;
	}

	private String getLabelValue(String labelId) {
		String result = "";
		if (mThemeLabelMap.containsValue(labelId)) {
			result = mThemeLabelMap.get(labelId);
		}
		return result;
	}

	/**
	 * Resets all paging state, including both caches, all four counters and the adapter, then
	 * selects the label mode on the same side as the current tab. The counters are back at 1, so
	 * the first response replaces the list through setList.
	 */
	private View.OnClickListener mLabelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With the box empty, a later return to a plain tab fetches from the server (the
			// caches were just cleared) instead of re-running a keyword search.
			mEditTextView.setText("");
			mEditTextView.setHint(getResources()
					.getString(R.string.search_hint));
			// menu is non-null here because this listener is attached only inside initSlidingMenu,
			// after menu was created.
			if (menu.isMenuShowing()) {
				menu.showContent(false);
			}
			mSearchThemeWord = ((TextView) v).getText().toString();
			mSearchTheme = getLabelId(mSearchThemeWord);
			mScenicByDistanceList.clear();
			mByHotPagenum = 1;
			mScenicByHOtList.clear();
			mByDistancePagenum = 1;
			mByDistanceLabelPagenum = 1;
			mByHotLabelPagenum = 1;
			mListAdapter.clear();
			mListAdapter.notifyDataSetChanged();
			if (mSelectedTab == TAB_LEFT || mSelectedTab == TAB_LEFT_LABEL) {
				selectTab(TAB_LEFT_LABEL);
			} else if (mSelectedTab == TAB_CENTER
					|| mSelectedTab == TAB_CENTER_LABEL) {
				selectTab(TAB_CENTER_LABEL);
			}

		}
	};

	/**
	 * Requests the next page only while the mode's counter is within its max and no list request
	 * is in flight, then defers to the base class.
	 */
	@Override
	protected void loadMoreDate() {
		switch (mSelectedTab) {
			case TAB_LEFT:
				if (mByHotPagenum <= mByHotPageMax && !mLoading) {
					getScenicFromServer(false);
				}
				break;
			case TAB_CENTER:
				if (mByDistancePagenum <= mByDistancePageMax && !mLoading) {
					getScenicFromServer(false);
				}
				break;
			case TAB_LEFT_LABEL:
				if (mByHotLabelPagenum <= mByHotLabelPageMax && !mLoading) {
					getScenicFromServer(false);
				}
				break;
			case TAB_CENTER_LABEL:
				if (mByDistanceLabelPagenum <= mByDistanceLabelPageMax && !mLoading) {
					getScenicFromServer(false);
				}
				break;
		}

		super.loadMoreDate();
	}

	private AbsListView.OnScrollListener mListScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Example: 10 sights plus the footer give a count of 11. With rows 5 to 10 visible,
			// mLastItem is 5 + 6 = 11, so an idle stop loads more.
			if (mLastItem == view.getAdapter().getCount()
					&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				loadMoreDate();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			mLastItem = firstVisibleItem + visibleItemCount;
		}
	};

	public void goTop(View view) {
		mListView.setSelection(0);
	}

	/**
	 * A null or empty message falls back to a fixed text, and the toast is centered on screen.
	 */
	protected void showToast(String message) {
		Toast toast = Toast
				.makeText(
						getActivity().getApplicationContext(),
						StringUtil.isEmpty(message) ? "没有找到与您搜索内容相关的信息，请重试"
								: message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
