/*
 * Lists scenic spots from a remote resource endpoint in four modes (hot, nearby, and each of those
 * filtered by a theme label), runs keyword searches, and opens a detail screen for a tapped spot.
 * Every request goes through startHttpRequst with a request code, and onCallbackFromThread
 * switches on that code to parse the JSON and either replace or append the adapter's rows. Each
 * mode keeps its own next-page counter and a page maximum that parseSightList fills from the
 * response. loadMoreDate requests further pages only while the counter is within that maximum.
 * Theme labels are fetched once at creation. Their arrival builds a right-hand sliding menu whose
 * label taps reset all paging and switch to the matching label mode.
 */
package cn.solderix.android.bjly.activity.scenicspots;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.adapter.ScenicSpotsAdapter;
import cn.solderix.android.bjly.base.BaseListActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.model.Label;
import cn.solderix.android.bjly.model.Sight;
import cn.solderix.android.bjly.model.SightDetail;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.LabelResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.SightDetailResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.SightResponseMessage;
import cn.solderix.android.bjly.widget.FixedLabelContainer;
import cn.solderix.android.bjly.widget.FooterView;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import com.baidu.location.BDLocation;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: ScenicSpotsMainActivity
 * @Description: 景点列表
 *
 */
public class ScenicSpotsMainActivity extends BaseListActivity implements OnClickListener {

	private static final String TAG = "ScenicSpotsMainActivity";
	/**
	 * Holds one of the four TAB constants and decides which request, counter and maximum are used;
	 * the two label modes share the left and center tab views with the plain modes.
	 */
	private int mSelectedTab = TAB_LEFT;
	private View tabLeft;
	private View tabCenter;
	private View tabRight;

	private ScenicSpotsAdapter mListAdapter;
	private ListView mListView;
	private FooterView mFooterView;

	// 侧滑菜单
	private SlidingMenu menu;
	private View mMenuView;
	private FixedLabelContainer labelContainer;
	private CustomLoadingDialog mLoadingDialog;

	// 搜索栏
	private TextView searchButton;
	private EditText mEditTextView;

	private View mEmptyView;
	private String mSearchTheme = null; // 主题
	private String mSearchThemeWord = null; // 主题的文字描述
	private String mSearchErea = null; // 地域
	private String[] mThemeLabels = null; // 主题词描述内容
	/**
	 * A repeated label name keeps the id of the last label with that name, because the map is
	 * rebuilt with put in response order.
	 */
	private HashMap<String, String> mThemeLabelMap = new HashMap<String, String>(); // 主题词名字到id的映射

	/**
	 * Each counter names the next page to request. Page 1 replaces the adapter rows and later
	 * pages are appended. Each non-empty response increments the counter.
	 */
	private int mByHotPagenum = 1; // 热门目的地页码
	private int mByDistancePagenum = 1; // 周边目的地页码
	private int mByDistanceLabelPagenum = 1; // 按照标签搜索周边的页码
	private int mByHotLabelPagenum = 1; // 按照标签搜索热门的页码

	/**
	 * While a maximum is still 0, loadMoreDate sends nothing for that mode, since a counter of 1
	 * is already above it.
	 */
	private int mByHotPageMax = 0; // 由服务器来充入如果超过pageMax 就不再请求
	private int mByDistancePageMax = 0;
	private int mByByDistanceLabelPageMax = 0;
	private int mByByHotLabelPageMax = 0;
	/**
	 * Set at the top of onCallbackFromThread before any parsing, so parseSightList knows which
	 * maximum to update.
	 */
	private int mResponseTab = TAB_LEFT; // 当前响应所属的tab

	/**
	 * These caches let selectTab redisplay a plain mode without a request; only hot and distance
	 * list responses are added, keyword results are not.
	 */
	private ArrayList<Sight> mScenicByDistanceList = new ArrayList<Sight>(); // 按距离排序的列表
	private ArrayList<Sight> mScenicByHOtList = new ArrayList<Sight>(); // 按热门排序的列表

	private static final int TAB_LEFT = 0; // 热门排序
	private static final int TAB_CENTER = 1; // 按距离排序
	private static final int TAB_LEFT_LABEL = 2; // 按标签搜索的热门排序
	private static final int TAB_CENTER_LABEL = 3; // 按标签搜索的距离排序

	/**
	 * Each code is passed to startHttpRequst and comes back as the taskId that
	 * onCallbackFromThread switches on, so a new request type needs both a code and a case.
	 */
	private static final int REQUEST_SCENIC_BY_DISTANCE = 100;
	private static final int REQUEST_SCENIC_BY_HOT = 101;
	private static final int REQUEST_SCENIC_DETAIL = 102;
	private static final int REQUEST_SCENIC_BY_KEY = 103;
	private static final int REQUEST_SCENIC_BY_LEFT_LABEL = 104; // 标签分类
	private static final int REQUEST_SCENIC_BY_CENTER_LABEL = 105; // 标签分类
	private static final int REQUEST_SCENIC_BY_LABEL = 106; // 请求标签

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenic_spots_main_layout);
		// The loading dialog uses the hosting parent activity as its context when shown as a tab.
		mLoadingDialog = new CustomLoadingDialog(isChild() ? getParent() : this, "", false);
		// initView shows mLoadingDialog, so the dialog has to be created first.
		initView();
	}

	@Override
	protected void onLocationReceived(BDLocation location) {
		// This runs on every fix, but it only requests the distance list while that tab is
		// selected, no keyword is entered and nothing has been loaded yet.
		if (mSelectedTab == TAB_CENTER && mScenicByDistanceList.size() == 0
				&& TextUtils.isEmpty(mEditTextView.getText().toString())) {
			getScenicFromServer(false);
			if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location updates start here and stop in onPause, so a fix arriving after the distance
		// tab was chosen can still trigger the request that selectTab deferred.
		super.startLocation();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch (keyCode) {
		/* 搜索键 */
		case KeyEvent.KEYCODE_SEARCH:
			// An empty box only shows a prompt and leaves consumed false, so the key is reported
			// as not handled.
			String mSearchKeyWords = mEditTextView.getText().toString();
			if (!TextUtils.isEmpty(mSearchKeyWords)) {
				goSearch(mSearchKeyWords);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);
				consumed = true;
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.tour_travel_ts),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

	@Override
	protected void onPause() {
		super.onPause();
		super.stopLocation();
	}

	/**
	 * Wires the search box, tabs and list, then loads what the launching intent asked for and
	 * requests the theme labels.
	 */
	private void initView() {

		searchButton = (TextView) findViewById(R.id.search_button);
		searchButton.setOnClickListener(this);
		tabLeft = findViewById(R.id.tab_left);
		tabCenter = findViewById(R.id.tab_center);
		tabRight = findViewById(R.id.tab_right);
		mEditTextView = (EditText) findViewById(R.id.search_edit);
		// The keyboard's search action runs the same search as the search button; any other editor
		// action returns false, so it is not consumed.
		mEditTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				boolean consumed = false;
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					String mSearchKeyWords = mEditTextView.getText().toString();
					if (mSearchKeyWords.length() > 0) {
						goSearch(mSearchKeyWords);
						consumed = true;
					} else {
						Toast.makeText(getApplicationContext(), "请输入关键字", Toast.LENGTH_SHORT).show();
					}
					break;

				default:
					break;
				}
				return consumed;
			}
		});

		// While focused, the hint is moved into the view's tag and cleared; on losing focus it is
		// restored from the tag, so the hint text survives the round trip.
		mEditTextView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText) v;
				if (hasFocus) {
					String text = textView.getHint().toString();
					textView.setTag(text);
					textView.setHint("");
				} else {
					textView.setHint((String) textView.getTag());
				}
			}
		});

		tabLeft.setOnClickListener(this);
		tabCenter.setOnClickListener(this);
		tabRight.setOnClickListener(this);

		mListView = (ListView) findViewById(android.R.id.list);
		// The footer starts hidden; the response handlers later call showPrompt on it after each
		// page.
		mFooterView = (FooterView) getLayoutInflater().inflate(R.layout.loadmore, null);
		mFooterView.setVisibility(View.GONE);
		mListView.addFooterView(mFooterView);
		mListAdapter = new ScenicSpotsAdapter(this, mListView);
		mListView.setAdapter(mListAdapter);
		mListView.setDivider(this.getResources().getDrawable(R.drawable.line_seperator));
		// A tap only fetches the spot's detail by its sId; the detail screen opens once that
		// response parses.
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Sight sight = (Sight) mListAdapter.getItem(position);
				getScenicDetailFromServer(String.valueOf(sight.sId));
			}
		});

		mEmptyView = findViewById(R.id.empty_view);

		// 从搜索页打开时，显示该次搜索的结果
		mEditTextView.setText(getIntent().getStringExtra(Constants.KEY_SEARCH_KEYWORDS));
		// The area id is sent with every later list request as Aid. The theme extra is used both
		// as the label id sent as Tid and as the display word.
		mSearchErea = getIntent().getStringExtra(Constants.KEY_SEARCH_AREA);
		mSearchThemeWord = mSearchTheme = getIntent().getStringExtra(Constants.KEY_SEARCH_THEME);
		// A theme starts the hot label mode. Otherwise the hot tab opens, and it runs a keyword
		// search when the intent supplied keywords.
		selectTab(mSearchTheme == null ? TAB_LEFT : TAB_LEFT_LABEL);
		if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
		// The sliding menu is built only when this response arrives, so until then menu is null
		// and the right tab does nothing.
		getScenicThemeFromServer(); // 更新标签

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tab_left:
			selectTab(TAB_LEFT);
			break;

		case R.id.tab_center:
			selectTab(TAB_CENTER);
			break;
		case R.id.tab_right:
			if (menu != null) {
				menu.showMenu();
			}
			break;
		case R.id.title_left_button:
			this.finish();
			break;
		case R.id.search_button:
			String mSearchKeyWords = mEditTextView.getText().toString();
			if (!TextUtils.isEmpty(mSearchKeyWords)) {
				goSearch(mSearchKeyWords);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);
			} else {
				Toast.makeText(getApplicationContext(), "请输入关键字", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Starts a keyword search from page 1 in the current direction, folding a label mode back into
	 * its plain mode so the response is paged with the plain hot or distance counter. For example,
	 * in TAB_CENTER_LABEL it resets mByDistancePagenum to 1, sends Searchtype 5 and sets
	 * mSelectedTab to TAB_CENTER. An empty key sends nothing.
	 */
	public void goSearch(String key) {
		if (!TextUtils.isEmpty(key)) {
			int searchType = 4;
			if (mSelectedTab == TAB_LEFT || mSelectedTab == TAB_LEFT_LABEL) { // 按热门目的地搜索
				mByHotPagenum = 1;
				searchType = 4;
				mSelectedTab = TAB_LEFT;
			} else if (mSelectedTab == TAB_CENTER || mSelectedTab == TAB_CENTER_LABEL) { // 按距离搜索
				mByDistancePagenum = 1;
				searchType = 5;
				mSelectedTab = TAB_CENTER;
			}
			List<RequestParameter> parameter = new ArrayList<RequestParameter>();
			parameter.add(new RequestParameter("requset", "resource"));
			parameter.add(new RequestParameter("act", "resourec_list"));
			parameter.add(new RequestParameter("Searchtype", String.valueOf(searchType)));

			// The keyword is sent as Base64 of its bytes in the platform default charset, without
			// line wraps.
			parameter.add(new RequestParameter("Keyword", Base64.encodeToString(key.getBytes(), Base64.NO_WRAP)));

			parameter.add(new RequestParameter("LogIntude", String.valueOf(latitude)));
			parameter.add(new RequestParameter("Latitude", String.valueOf(longtitude)));

			// Pagenum is fixed at 1 here, and the counter reset above makes the response replace
			// the adapter rows; later pages go through requestKeywordPage.
			parameter.add(new RequestParameter("Pagenum", String.valueOf(1)));
			if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
			startHttpRequst("GET", "http://s.scenic-portal.example/app/resource.php", parameter, false,
					REQUEST_SCENIC_BY_KEY);

		}
	}

	/**
	 * Fetches a further page of keyword results with the same parameters as goSearch, but without
	 * resetting counters or showing the dialog. loadMoreDate passes the current counter as page,
	 * and the response is handled in the REQUEST_SCENIC_BY_KEY case.
	 */
	private void requestKeywordPage(String key, int searchType, int page) {
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "resource"));
		parameter.add(new RequestParameter("act", "resourec_list"));
		parameter.add(new RequestParameter("Searchtype", String.valueOf(searchType)));
		parameter.add(new RequestParameter("Keyword", Base64.encodeToString(key.getBytes(), Base64.NO_WRAP)));
		parameter.add(new RequestParameter("LogIntude", String.valueOf(latitude)));
		parameter.add(new RequestParameter("Latitude", String.valueOf(longtitude)));
		parameter.add(new RequestParameter("Pagenum", String.valueOf(page)));
		startHttpRequst("GET", "http://s.scenic-portal.example/app/resource.php", parameter, false,
				REQUEST_SCENIC_BY_KEY);
	}

	/**
	 * Records the mode and highlights its tab view, then runs a keyword search, redisplays a
	 * cached list, or requests the mode's current page. For the plain tabs, a non-empty search box
	 * takes precedence over the cache.
	 */
	private void selectTab(int position) { // 点击了tab 设置刷新
		if (position == TAB_LEFT) {
			mSelectedTab = position;
			tabCenter.setSelected(false);
			tabLeft.setSelected(true);
			String mSearchKeyWords = mEditTextView.getText().toString();
			if (!TextUtils.isEmpty(mSearchKeyWords)) {
				goSearch(mSearchKeyWords);
			} else {
				if (mScenicByHOtList.size() == 0) {
					getScenicFromServer(false);
				} else {
					// A copy is handed over so the adapter and the cache do not share one list.
					mListAdapter.setList(new ArrayList<Sight>(mScenicByHOtList));
				}
			}
		} else if (position == TAB_CENTER) {

			mSelectedTab = position;
			tabCenter.setSelected(true);
			tabLeft.setSelected(false);
			String mSearchKeyWords = mEditTextView.getText().toString();
			if (!TextUtils.isEmpty(mSearchKeyWords)) {
				goSearch(mSearchKeyWords);
			} else {
				// Without a location fix the request waits, and onLocationReceived issues it when
				// a fix arrives while this tab is selected and the list is still empty.
				if (mScenicByDistanceList.size() == 0 && mLocationReceived) {
					getScenicFromServer(false);
				} else {
					// With no cached data and no fix, the adapter keeps whatever rows it already
					// shows.
					if (mScenicByDistanceList.size() > 0) {
						mListAdapter.setList(new ArrayList<Sight>(mScenicByDistanceList));
					}

				}
			}
		} else if (position == TAB_LEFT_LABEL) {
			// Label modes never use the caches; they fetch the page named by their own counter,
			// which mLabelListener resets to 1.
			mSelectedTab = position;
			tabCenter.setSelected(false);
			tabLeft.setSelected(true);
			if (!TextUtils.isEmpty(mSearchThemeWord)) { // 有标签的数据
				getScenicFromServer(false);
			}
		} else if (position == TAB_CENTER_LABEL) {
			mSelectedTab = position;
			tabCenter.setSelected(true);
			tabLeft.setSelected(false);
			if (!TextUtils.isEmpty(mSearchThemeWord)) { // 有标签的数据
				getScenicFromServer(false);
			}
		}

	}

	private String getValue(String value) {
		String val = "";
		int size = mThemeLabels.length;
		for (int i = 0; i < size; i++) {
			if (mThemeLabelMap.get(mThemeLabels[i]).equals(value)) {
				val = mThemeLabels[i];
				break;
			}
		}
		return val;
	}

	/**
	 * Builds a list request for the current mode, taking the Searchtype value, request code and
	 * page counter from mSelectedTab. It adds Tid for the label modes and Aid when an area was
	 * given. The counter is only read here and advances in onCallbackFromThread. For example,
	 * TAB_LEFT with mByHotPagenum 3 sends Searchtype 1 and Pagenum 3 under REQUEST_SCENIC_BY_HOT.
	 */
	private void getScenicFromServer(boolean showLoadingDialog) {
		int requsetCode = 0;
		int page = 0;
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "resource"));
		parameter.add(new RequestParameter("act", "resourec_list"));
		int Searchtype = 4;
		if (mSelectedTab == TAB_LEFT) {
			Searchtype = 1;
			requsetCode = REQUEST_SCENIC_BY_HOT;
			page = mByHotPagenum;
		} else if (mSelectedTab == TAB_CENTER) {
			Searchtype = 2;
			requsetCode = REQUEST_SCENIC_BY_DISTANCE;
			page = mByDistancePagenum;
		} else if (mSelectedTab == TAB_LEFT_LABEL) {
			Searchtype = 5;
			page = mByHotLabelPagenum;
			requsetCode = REQUEST_SCENIC_BY_LEFT_LABEL;
			// An empty theme id, as getLabelId returns for an unknown name, leaves Tid out instead
			// of sending it blank.
			if (mSearchTheme != null && !mSearchTheme.equals("")) {
				parameter.add(new RequestParameter("Tid", mSearchTheme));
			}
		} else if (mSelectedTab == TAB_CENTER_LABEL) {
			Searchtype = 4;
			page = mByDistanceLabelPagenum;
			requsetCode = REQUEST_SCENIC_BY_CENTER_LABEL;
			if (mSearchTheme != null && !mSearchTheme.equals("")) {
				parameter.add(new RequestParameter("Tid", mSearchTheme));
			}
		}

		parameter.add(new RequestParameter("Searchtype", String.valueOf(Searchtype)));
		parameter.add(new RequestParameter("Logintude", String.valueOf(latitude)));
		parameter.add(new RequestParameter("Latitude", String.valueOf(longtitude)));

		if (mSearchErea != null && !mSearchErea.equals("")) { // 区域未完成
			parameter.add(new RequestParameter("Aid", mSearchErea));
		}
		parameter.add(new RequestParameter("Pagenum", String.valueOf(page)));
		startHttpRequst("GET", "http://s.scenic-portal.example/app/resource.php", parameter, showLoadingDialog,
				requsetCode);
	}

	/**
	 * @Title: ScenicSpotsMainActivity
	 * @Description: 景点详情
	 */
	public void getScenicDetailFromServer(String sId) {
		// stype is fixed to 1 for this request; the dialog shown here is dismissed in the
		// REQUEST_SCENIC_DETAIL case.
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "resource"));
		parameter.add(new RequestParameter("act", "resource_info"));
		parameter.add(new RequestParameter("sId", sId));
		parameter.add(new RequestParameter("stype", "1"));
		if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
		startHttpRequst("GET", "http://s.scenic-portal.example/app/resource.php", parameter, false,
				REQUEST_SCENIC_DETAIL);
	}

	/**
	 * Requests the theme dictionary without showing a dialog; its response still dismisses the one
	 * initView opened if it is up.
	 */
	private void getScenicThemeFromServer() {
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "resource"));
		parameter.add(new RequestParameter("act", "resource_dic"));
		parameter.add(new RequestParameter("Searchtype", "theme"));
		startHttpRequst("GET", "http://s.scenic-portal.example/app/resource.php", parameter, false,
				REQUEST_SCENIC_BY_LABEL);
	}

	@Override
	public void onCallbackFromThread(String resultJSON, int taskId) {
		// Keyword and detail responses fall back to mSelectedTab. goSearch has already set it to a
		// plain mode, so a keyword response updates the plain hot or distance maximum.
		mResponseTab = taskId == REQUEST_SCENIC_BY_DISTANCE ? TAB_CENTER
				: taskId == REQUEST_SCENIC_BY_HOT ? TAB_LEFT
				: taskId == REQUEST_SCENIC_BY_LEFT_LABEL ? TAB_LEFT_LABEL
				: taskId == REQUEST_SCENIC_BY_CENTER_LABEL ? TAB_CENTER_LABEL : mSelectedTab;
		switch (taskId) {
		case REQUEST_SCENIC_BY_DISTANCE: {
			ArrayList<Sight> list = parseSightList(resultJSON);
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			if (list != null && list.size() > 0) {
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// The cache grows with every page, so switching back to this tab later redisplays
				// all pages fetched so far.
				mScenicByDistanceList.addAll(list);
				if (mByDistancePagenum == 1) {
					mListAdapter.setList(list);
				} else {
					mListAdapter.addList(list);
				}
				mByDistancePagenum++;
				if (mByDistancePagenum <= mByDistancePageMax) {
					mFooterView.showPrompt(0);
				} else {
					mFooterView.showPrompt(2);
				}
			} else {
				// An empty later page keeps the rows already shown; the empty view appears only
				// when nothing has been cached for this mode.
				if (mScenicByDistanceList.size() == 0) {
					mEmptyView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}
			break;
		}
		case REQUEST_SCENIC_BY_HOT: {
			ArrayList<Sight> list = parseSightList(resultJSON);
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			if (list != null && list.size() > 0) {
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mScenicByHOtList.addAll(list);
				if (mByHotPagenum == 1) {
					mListAdapter.setList(list);
				} else {
					mListAdapter.addList(list);
				}
				mByHotPagenum++;
				if (mByHotPagenum <= mByHotPageMax) {
					mFooterView.showPrompt(0);
				} else {
					mFooterView.showPrompt(2);
				}
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
			break;
		}
		case REQUEST_SCENIC_DETAIL: {
			SightDetail detail = parseSightDetail(resultJSON);
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			if (detail != null) {
				Intent intent = new Intent(this, ScenicSpotsDetailWebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("SIGHT_DETAIL", detail);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		}
		case REQUEST_SCENIC_BY_KEY: {
			ArrayList<Sight> list = parseSightList(resultJSON);
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			if (list != null && list.size() > 0) {
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// Keyword pages share the plain counters and maximums with the unfiltered lists,
				// but their rows are not added to the caches.
				if (mSelectedTab == TAB_LEFT || mSelectedTab == TAB_LEFT_LABEL) {
					if (mByHotPagenum == 1) {
						mListAdapter.setList(list);
					} else {
						mListAdapter.addList(list);
					}
					mByHotPagenum++;
					if (mByHotPagenum <= mByHotPageMax) {
						mFooterView.showPrompt(0);
					} else {
						mFooterView.showPrompt(2);
					}
				} else if (mSelectedTab == TAB_CENTER || mSelectedTab == TAB_CENTER_LABEL) {
					if (mByDistancePagenum == 1) {
						mListAdapter.setList(list);
					} else {
						mListAdapter.addList(list);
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
		}
		case REQUEST_SCENIC_BY_LEFT_LABEL: {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			ArrayList<Sight> list = parseSightList(resultJSON);
			if (list != null && list.size() > 0) {
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				if (mByHotLabelPagenum == 1) {
					mListAdapter.setList(list);
				} else {
					mListAdapter.addList(list);
				}
				// Like the plain tabs, the counter always names the next page to request.
				if (++mByHotLabelPagenum <= mByByHotLabelPageMax) {
					mFooterView.showPrompt(0);
				} else {
					mFooterView.showPrompt(2);
				}
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
			break;
		}
		case REQUEST_SCENIC_BY_CENTER_LABEL: {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			ArrayList<Sight> list = parseSightList(resultJSON);
			if (list != null && list.size() > 0) {
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				if (mByDistanceLabelPagenum == 1) {
					mListAdapter.setList(list);
				} else {
					mListAdapter.addList(list);
				}
				if (++mByDistanceLabelPagenum <= mByByDistanceLabelPageMax) {
					mFooterView.showPrompt(0);
				} else {
					mFooterView.showPrompt(2);
				}
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
			break;
		}
		case REQUEST_SCENIC_BY_LABEL: {
			ArrayList<Label> list = parseLabelList(resultJSON);
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}

			// The name-to-id map and the label name array are both rebuilt from this response, and
			// the name array keeps the server's order.
			if (list != null && list.size() > 0) {
				int size = list.size();
				mThemeLabelMap.clear();
				String[] labels = new String[size];
				String[] labelids = new String[size];
				for (int i = 0; i < size; i++) {
					Label label = list.get(i);
					mThemeLabelMap.put(label.labelName, label.labelId);
					labels[i] = label.labelName;
					labelids[i] = label.labelId;
				}
				mThemeLabels = labels;
				// The menu therefore exists only after a non-empty label list; an empty or failed
				// response leaves menu null.
				initSlidingMenu();
			}
			break;
		}

		}

	}

	/**
	 * Handles a tap on a theme label: looks up the label id by the tapped text, empties both
	 * caches and the adapter, resets all four counters, and switches to the label mode matching
	 * the current direction.
	 */
	private OnClickListener mLabelListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Clearing the keyword keeps a later switch to a plain tab from rerunning the old
			// search.
			mEditTextView.setText("");
			mEditTextView.setHint(getResources().getString(R.string.search_hint));
			// menu is non-null here, because this listener is attached only inside initSlidingMenu
			// after the menu is created.
			if (menu.isMenuShowing()) {
				menu.showContent(false);
			}
			mSearchThemeWord = ((TextView) view).getText().toString();
			// Text that is not in the map yields an empty id, and getScenicFromServer then sends
			// no Tid.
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
			} else if (mSelectedTab == TAB_CENTER || mSelectedTab == TAB_CENTER_LABEL) {
				selectTab(TAB_CENTER_LABEL);
			}
		}
	};

	/**
	 * Returns null for an empty body or a non-empty server message, and callers treat that the
	 * same as an empty list. As a side effect it stores the page count into the maximum for
	 * the tab whose request produced the response.
	 */
	private ArrayList<Sight> parseSightList(String resultString) {
		ArrayList<Sight> list = null;
		if (!resultString.isEmpty()) {
			SightResponseMessage message = new SightResponseMessage();
			message.parseResponse(resultString);
			String errMsg = message.getMessage();
			// A response carrying a message is treated as a failure and leaves every page maximum
			// unchanged.
			if (errMsg.isEmpty()) {
				list = message.getSightList();
				if (mResponseTab == TAB_CENTER) {
					mByDistancePageMax = message.getPageSize();
				} else if (mResponseTab == TAB_LEFT) {
					mByHotPageMax = message.getPageSize();
				}else if(mResponseTab == TAB_CENTER_LABEL){
					mByByDistanceLabelPageMax = message.getPageSize();
				}else if(mResponseTab == TAB_LEFT_LABEL){
					mByByHotLabelPageMax = message.getPageSize();
				}
			}
		}
		return list;
	}

	/**
	 * Unlike the list parsers, this one shows a non-empty server message as a toast before
	 * returning null, so a failed detail lookup is visible.
	 */
	private SightDetail parseSightDetail(String resultString) {
		SightDetail detail = null;
		if (!resultString.isEmpty()) {
			SightDetailResponseMessage message = new SightDetailResponseMessage();
			message.parseResponse(resultString);
			String errMsg = message.getMessage();
			if (errMsg.isEmpty()) {
				detail = message.getSightDetail();
			} else {
				Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
				detail = null;
			}
		}
		return detail;
	}

	/**
	 * Returns null for an empty body or a server message, without any toast; the label case then
	 * leaves the menu unbuilt.
	 */
	private ArrayList<Label> parseLabelList(String resultString) {
		ArrayList<Label> classItems = null;
		if (!resultString.isEmpty()) {
			LabelResponseMessage message = new LabelResponseMessage();
			message.parseResponse(resultString);
			String errMsg = message.getMessage();
			if (errMsg.isEmpty()) {
				classItems = message.getLabelList();
			}
		}
		return classItems;
	}

	/**
	 * Builds a right-side sliding menu attached to the activity content and fills it with
	 * mThemeLabels once the container has been laid out. Each call creates a new SlidingMenu and
	 * replaces menu.
	 */
	private void initSlidingMenu() {
		mMenuView = getLayoutInflater().inflate(R.layout.label_layout, null);
		labelContainer = (FixedLabelContainer) mMenuView.findViewById(R.id.label_container);

		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		menu.setShadowDrawable(R.drawable.slidingmenu_shadow);

		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(mMenuView);
		menu.setOnOpenedListener(new OnOpenedListener() {

			@Override
			public void onOpened() {
			}
		});

		// 布局完成后才能取得容器宽度，再填充标签
		ViewTreeObserver ob = labelContainer.getViewTreeObserver();
		ob.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener removes itself first, so the labels are set once rather than on
				// every later layout pass.
				labelContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				labelContainer.setSpace(10, 10);
				labelContainer.setWidth(labelContainer.getWidth());
				labelContainer.setLabelBackgroundResId(R.drawable.label_background_round_corner);
				labelContainer.setDisplayEmptyLabel(false);
				labelContainer.setOnClickListener(mLabelListener);
				labelContainer.setLabel(mThemeLabels);
			}
		});
	}

	private class ViewHolder {
		private TextView themeTitleView;
		private CheckBox themeClickedView;
	}

	private class FilterAdapter extends BaseAdapter {

		private FilterAdapter(Context context, ArrayList<Resources.Theme> themeArrayListt) {

		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}

	}

	/**
	 * Maps a label name to its id, or to an empty string when the name is not in the current map,
	 * for example before labels have loaded.
	 */
	private String getLabelId(String key) {
		String labelId = "";
		if (mThemeLabelMap.containsKey(key)) {
			labelId = mThemeLabelMap.get(key);
		}
		return labelId;
	}

	private String getLabelValue(String value) {
		String label_value = "";
		if (mThemeLabelMap.containsValue(value)) {
			label_value = mThemeLabelMap.get(value);
		}
		return label_value;
	}

	@Override
	protected void loadMoreDate() {
		switch (mSelectedTab) {
		case TAB_LEFT:
			if (mByHotPagenum <= mByHotPageMax) {
				String key = mEditTextView.getText().toString();
				if (TextUtils.isEmpty(key)) {
					getScenicFromServer(false);
				} else {
					requestKeywordPage(key, 4, mByHotPagenum);
				}
			}
			break;
		case TAB_CENTER:
			if (mByDistancePagenum <= mByDistancePageMax) {
				String key = mEditTextView.getText().toString();
				if (TextUtils.isEmpty(key)) {
					getScenicFromServer(false);
				} else {
					requestKeywordPage(key, 5, mByDistancePagenum);
				}
			}
			break;
		case TAB_LEFT_LABEL:
			if (mByHotLabelPagenum <= mByByHotLabelPageMax) {
				getScenicFromServer(false);
			}
			break;
		case TAB_CENTER_LABEL:
			if (mByDistanceLabelPagenum <= mByByDistanceLabelPageMax) {
				getScenicFromServer(false);
			}

			break;
		}
		// The base implementation runs whether or not a request was sent.
		super.loadMoreDate();
	}

	/**
	 * Scrolls the list back to its first row; the View parameter gives it the signature that a
	 * layout onClick attribute calls.
	 */
	public void goTop(View view) {
		mListView.setSelection(0);
	}

}
