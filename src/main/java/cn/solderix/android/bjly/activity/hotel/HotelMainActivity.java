/*
 * Shows a paged list of hotels from one remote resource endpoint, in two categories that two tabs
 * switch between. The list can be narrowed by a typed keyword or by a theme label picked from a
 * right-side sliding menu, and tapping a row fetches that hotel's detail and opens
 * HotelDetailActivity. Every request goes out through startHttpRequst with a request code. The
 * response comes back in onCallbackFromThread, which dispatches on that code to a parser and then
 * updates the adapter, footer and empty view. mSelectedTab is the shared mode that the request
 * builders, parsers and handlers all read, so it is set before a request is built and read again
 * when the response is handled. Each mode keeps its own next-page counter and page maximum, and
 * loadMoreDate compares the two.
 */
package cn.solderix.android.bjly.activity.hotel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseListActivity;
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
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotelMainActivity extends BaseListActivity implements OnClickListener {

	private static final String TAG = "HotelMainActivity";
	/**
	 * Request codes pass through startHttpRequst and return in onCallbackFromThread, where they
	 * choose the parser and handler. Keyword searches on both tabs are sent with
	 * REQUEST_HOLIDAY_VILLAGE_BY_KEY, and the handler tells the two sides apart by mSelectedTab.
	 */
	private static final int REQUEST_HOLIDAY_VILLAGE = 100;   //度假村类
	private static final int REQUEST_FARMAR_HOUSE = 101;   //农家乐类
	private static final int REQUEST_HOTEL_DETAIL = 102;   //酒店详情
	private static final int REQUEST_HOLIDAY_VILLAGE_BY_KEY = 103;   //按关键字搜索度假村酒店列表
	private static final int REQUEST_FARMAR_HOUSE_BY_KEY = 104;   //按关键字搜索农家乐酒店列表
	private static final int REQUEST_HOLIDAY_VILLAGE_BY_LABEL = 105;   //按标签搜索度假村酒店列表
	private static final int REQUEST_FARMAR_HOUSE_BY_LABEL = 106;   //按标签搜索农家乐酒店列表
	private static final int REQUEST_HOLIDAY_VILLAGE_LABEL = 107;   //度假村标签
	private static final int REQUEST_FARMAR_HOUSE_LABEL = 108;   //农家乐标签

	/**
	 * The four values of mSelectedTab. Each label mode shares a side with its plain tab, so the
	 * detail type, the tab highlight and goSearch treat the two members of a pair alike. Page
	 * counters are still kept per mode.
	 */
	private static final int TAB_LEFT = 0;   //度假村类
	private static final int TAB_CENTER = 1;   //农家乐类
	private static final int TAB_LEFT_LABEL = 2;   //度假村类标签
	private static final int TAB_CENTER_LABEL = 3;   //农家乐类标签

	/**
	 * Set only by selectTab and goSearch. It is read by every request builder, by parseHotelList,
	 * by the response handlers and by loadMoreDate.
	 */
	private int mSelectedTab = TAB_LEFT;
	
	private View tabLeft;
	private View tabCenter;
	/**
	 * This tab opens the sliding label menu instead of selecting a mode.
	 */
	private View tabRight;
	
	private ListView mListView;
	private View mEmptyView;
	private HotelAdapter mAdapter;
	private FooterView mFooterView;

	private TextView searchButton;
	private EditText mEditTextView;

	/**
	 * Each counter holds the next page to request for its mode and starts at 1. A non-empty
	 * response adds one to it. The matching max comes from the response's page size in
	 * parseHotelList and bounds loadMoreDate. Keyword searches reuse the two plain-tab counters.
	 */
	private int holidayVillagePageNumber = 1;
	private int farmarHousePageNumber = 1;
	private int holidayVillagePageMax;
	private int farmarHousePageNumberMax;
	private int holidayVillageLabelPageNumber = 1;
	private int farmarHouseLabelPageNumber = 1;
	private int holidayVillageLabelPageMax;
	private int farmarHouseLabelPageMax;
	
	private CustomLoadingDialog mLoadingDialog;
	
	/**
	 * mSearchTheme is the picked label's id, or empty when the name is unknown. mSearchThemeWord
	 * is the label's shown name. mSearchKey is the active keyword; while it is set, plain-tab
	 * paging becomes keyword paging.
	 */
	private String mSearchTheme = null;
	private String mSearchThemeWord = null;
	private String mSearchErea = null;
	private String mSearchKey = null;
	
	/**
	 * mThemeLabels holds the label names in response order for the menu, and mThemeLabelMap maps
	 * each name back to its id. Both are rebuilt from every non-empty label response.
	 */
	private String [] mThemeLabels = null;
	private HashMap<String,String> mThemeLabelMap = new HashMap<String,String>();

	/**
	 * Per-side caches of plain-tab results only. They grow with each page, let selectTab show rows
	 * again without a request, and are emptied when a label is picked.
	 */
	private ArrayList<Hotel> mHolidayVillageList = new ArrayList<Hotel>();
	private ArrayList<Hotel> mFarmarHouseList = new ArrayList<Hotel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_main_layout);

		// initView already selected TAB_LEFT, which sent the first label and list requests before
		// this line runs.
		initView();
        getHotelThemeFromServer();

        // Whichever response handler runs dismisses the dialog, since every case in
        // onCallbackFromThread dismisses it.
        if(mLoadingDialog!=null && !mLoadingDialog.isShowing()){
        	mLoadingDialog.show();
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	// 初始化视图组件
	private void initView() {
		searchButton = (TextView)findViewById(R.id.search_button);
		searchButton.setOnClickListener(this);

		// The dialog is built on getParent(), the activity this one is embedded in.
		mLoadingDialog = new CustomLoadingDialog(this.getParent(), "", false);

		tabLeft = (View) findViewById(R.id.tab_left);
		tabLeft.setOnClickListener(this);
		tabCenter = (View) findViewById(R.id.tab_center);
		tabCenter.setOnClickListener(this);
		tabRight = (View) findViewById(R.id.tab_right);
		tabRight.setOnClickListener(this);

		mEditTextView = (EditText)findViewById(R.id.search_edit);
		// Runs goSearch and returns true only for non-empty text. Empty text shows a toast and
		// returns false, so the action is left unhandled.
		mEditTextView.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;
				String mSearchKeyWords = null;

				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					mSearchKeyWords = mEditTextView.getText().toString();
					if(mSearchKeyWords.length() > 0){
						goSearch(mSearchKeyWords);
						ret = true;
					}else{
						Toast.makeText(getApplicationContext(), "请输入关键字", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
				return ret;
			}
		});
		
		mEditTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText) v;
				if (hasFocus) {
		            // On focus the hint is moved into the view's tag and cleared from the box; the
		            // label listener and losing focus set it again.
		            String hint = textView.getHint().toString();
		            textView.setTag(hint);
		            textView.setHint("");
				} else {
					textView.setHint((String) textView.getTag());
				}
			}
		});
		
		// The footer is added before setAdapter and starts hidden. The response handlers set its
		// prompt state.
		mListView = (ListView)findViewById(android.R.id.list);
		mFooterView = (FooterView)getLayoutInflater().inflate(R.layout.loadmore, null);
		mFooterView.setVisibility(View.GONE);
		mListView.addFooterView(mFooterView);
		mAdapter = new HotelAdapter(this,mListView);
		mListView.setAdapter(mAdapter);
		mListView.setDivider(getResources().getDrawable(R.drawable.line_seperator));
		// The clicked position indexes the adapter directly, and that hotel's sId is sent for the
		// detail request.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Hotel hotel = (Hotel) mAdapter.getItem(position);
				getHotelDetailFromServer(String.valueOf(hotel.sId));
			}
		});
		
		mEmptyView = findViewById(R.id.empty_view);

		// This must come after the tab views and mEditTextView are found, because selectTab reads
		// both.
		selectTab(TAB_LEFT);

        if(mLoadingDialog!=null && !mLoadingDialog.isShowing()){
        	mLoadingDialog.show();
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			String mSearchKeyWords = mEditTextView.getText().toString();

			if (!TextUtils.isEmpty(mSearchKeyWords)) {
				goSearch(mSearchKeyWords);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);

				handled = true;
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.tour_travel_ts),Toast.LENGTH_SHORT).show();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	/**
	 * The mode is assigned first in each case because the label, list and detail requests built
	 * afterwards read it. Plain tabs reload the labels and then rerun a typed keyword search, show
	 * cached rows, or fetch a page. Label tabs fetch only when a label name is set. Example:
	 * switching to TAB_CENTER with an empty box and 20 cached farmhouse rows just shows those 20
	 * rows with no list request.
	 */
	public void selectTab(int tab) {

		switch (tab) {
		case TAB_LEFT:
			mSelectedTab = TAB_LEFT;
			tabCenter.setSelected(false);
			tabLeft.setSelected(true);
			// Because the mode was set above, this asks for the new side's labels.
			getHotelThemeFromServer();

			String mSearchKeyWords = mEditTextView.getText().toString();
			if (!TextUtils.isEmpty(mSearchKeyWords)) {
				goSearch(mSearchKeyWords);

			} else {
				// The list is fetched only when nothing is cached. Cached rows are shown again.
				mSearchKey = null;
				// Clearing mSearchKey above keeps getHotelFromServer from sending the old keyword
				// when this side is fetched or paged.
				if(mHolidayVillageList.size() == 0){
					getHotelFromServer(false);
				}else{
					mAdapter.setList(mHolidayVillageList);
				}
			}

			break;
		case TAB_CENTER:
			mSelectedTab = TAB_CENTER;
			tabCenter.setSelected(true);
			tabLeft.setSelected(false);
			getHotelThemeFromServer();
			
			mSearchKeyWords = mEditTextView.getText().toString();
			if (!TextUtils.isEmpty(mSearchKeyWords)) {
				goSearch(mSearchKeyWords);

			} else {
				mSearchKey = null;
				if(mFarmarHouseList.size() == 0){
					getHotelFromServer(false);
				}else{
					mAdapter.setList(mFarmarHouseList);
				}
			}
			
			break;
		case TAB_LEFT_LABEL:
			mSelectedTab = TAB_LEFT_LABEL;
			tabCenter.setSelected(false);
			tabLeft.setSelected(true);
			
			// With no label name set, this only moves the highlight. The label listener sets the
			// name before it calls here.
			if (!TextUtils.isEmpty(mSearchThemeWord)) {
				getHotelFromServer(false);
			}

			break;
		case TAB_CENTER_LABEL:
			mSelectedTab = TAB_CENTER_LABEL;
			tabCenter.setSelected(true);
			tabLeft.setSelected(false);
			
			if (!TextUtils.isEmpty(mSearchThemeWord)) {
				getHotelFromServer(false);
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * The detail type is 3 for either holiday-side mode and 4 for either farmhouse-side mode. The
	 * REQUEST_HOTEL_DETAIL response passes the parsed detail to HotelDetailActivity.
	 */
	public void getHotelDetailFromServer(String sId) {
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		 parameter.add(new RequestParameter("requset", "resource"));
		 parameter.add(new RequestParameter("act", "resource_info"));
		 parameter.add(new RequestParameter("sId", sId));
		 
		 if(mSelectedTab == TAB_LEFT || mSelectedTab == TAB_LEFT_LABEL){
			 parameter.add(new RequestParameter("stype", "3"));
		 }else if(mSelectedTab == TAB_CENTER || mSelectedTab == TAB_CENTER_LABEL){
			 parameter.add(new RequestParameter("stype", "4"));
		 }
		 
        if(mLoadingDialog!=null && !mLoadingDialog.isShowing()){
        	mLoadingDialog.show();
        }
		 
		 startHttpRequst("GET", "http://api.travel-guide.example/app/resource.php", parameter, false, REQUEST_HOTEL_DETAIL);
	}
	
	/**
	 * Builds one list request for the current mode at that mode's next page. Plain tabs send
	 * Searchtype 11 or 12. Label tabs send 6 or 7, plus Tid when a label id is known. A keyword on
	 * a plain tab switches to 6 or 7, adds Keyword and uses the keyword response code. Example:
	 * TAB_CENTER with key set and farmarHousePageNumber 2 sends Searchtype 7, the Base64 key and
	 * Pagenum 2. Every caller here passes false for showDialog.
	 */
	private void getHotelFromServer(boolean showDialog) {
		int searchType = 11;
		int requestCode = REQUEST_HOLIDAY_VILLAGE;
		int pageNum = 1;
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		 parameter.add(new RequestParameter("requset", "resource"));
		 parameter.add(new RequestParameter("act", "resourec_list"));
		 
		 if(mSelectedTab == TAB_LEFT){
			 searchType = 11;
			 requestCode = REQUEST_HOLIDAY_VILLAGE;
			 pageNum = holidayVillagePageNumber;
		 }else if(mSelectedTab == TAB_CENTER){
			 searchType = 12;
			 requestCode = REQUEST_FARMAR_HOUSE;
			 pageNum = farmarHousePageNumber;
		 }else if(mSelectedTab == TAB_LEFT_LABEL){
			 searchType = 6;
			 requestCode = REQUEST_HOLIDAY_VILLAGE_BY_LABEL;
			 pageNum = holidayVillageLabelPageNumber;
			 if(mSearchTheme != null && !mSearchTheme.equals("")){
				 parameter.add(new RequestParameter("Tid", mSearchTheme));
			 }
		 }else if(mSelectedTab == TAB_CENTER_LABEL){
			 searchType = 7;
			 requestCode = REQUEST_FARMAR_HOUSE_BY_LABEL;
			 pageNum = farmarHouseLabelPageNumber;
			 if(mSearchTheme != null && !mSearchTheme.equals("")){
				 parameter.add(new RequestParameter("Tid", mSearchTheme));
			 }
		 }
		 
		 if(!TextUtils.isEmpty(mSearchKey) && (mSelectedTab == TAB_LEFT || mSelectedTab == TAB_CENTER)){
			 searchType = (mSelectedTab == TAB_LEFT) ? 6 : 7;
			 requestCode = REQUEST_HOLIDAY_VILLAGE_BY_KEY;
		 }
		 parameter.add(new RequestParameter("Searchtype", String.valueOf(searchType)));
		 // Only the keyword branch above picks this code, so Keyword is sent exactly when a
		 // keyword applies. It is Base64, without line breaks, of the key's bytes in the platform
		 // default charset.
		 if(requestCode == REQUEST_HOLIDAY_VILLAGE_BY_KEY){
			 parameter.add(new RequestParameter("Keyword", Base64.encodeToString(mSearchKey.getBytes(), Base64.NO_WRAP)));
		 }
		 parameter.add(new RequestParameter("Pagenum", String.valueOf(pageNum)));
		 
		 startHttpRequst("GET", "http://api.travel-guide.example/app/resource.php", parameter, showDialog, requestCode);
	}
	
	/**
	 * Starts a fresh keyword search on the current side and does nothing for empty text. It stores
	 * the key, resets that side's plain counter to 1 and turns a label mode back into its plain
	 * tab. Later loadMoreDate calls then page the keyword results through getHotelFromServer. The
	 * highlight needs no change because each label mode shares its plain tab's highlight. Page 1
	 * is requested directly here.
	 */
	public void goSearch(String keyword){
		String key = keyword;
		int searchType = 6;
		if(!TextUtils.isEmpty(key)){
			mSearchKey = key;
	        List<RequestParameter> parameter = new ArrayList<RequestParameter>();

	        if(mSelectedTab == TAB_LEFT || mSelectedTab == TAB_LEFT_LABEL){
				 holidayVillagePageNumber = 1;
				 searchType = 6;
				 mSelectedTab = TAB_LEFT;
			 }else if(mSelectedTab == TAB_CENTER || mSelectedTab == TAB_CENTER_LABEL){
				 farmarHousePageNumber = 1;
				 searchType = 7; 
				 mSelectedTab = TAB_CENTER;
			 }
	        
			 parameter.add(new RequestParameter("requset", "resource"));
			 parameter.add(new RequestParameter("act", "resourec_list"));
			 
			 parameter.add(new RequestParameter("Searchtype", String.valueOf(searchType)));
			 parameter.add(new RequestParameter("Keyword", Base64.encodeToString(key.getBytes(), Base64.NO_WRAP)));
			 parameter.add(new RequestParameter("Pagenum", String.valueOf(1)));	
			 
		        if(mLoadingDialog!=null && !mLoadingDialog.isShowing()){
		        	mLoadingDialog.show();
		        }
		        
		        startHttpRequst("GET", "http://api.travel-guide.example/app/resource.php", parameter, false, REQUEST_HOLIDAY_VILLAGE_BY_KEY);
		}	 		 
	}
	
	/**
	 * Asks for the side's theme labels: djczt with the holiday label code for TAB_LEFT, njlzt with
	 * the farmhouse code for TAB_CENTER. Both responses are handled the same way, so whichever
	 * arrives replaces the menu's labels.
	 */
	private void getHotelThemeFromServer() {
		 List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		 int requestCode = REQUEST_HOLIDAY_VILLAGE_LABEL;
		 parameter.add(new RequestParameter("requset", "resource"));
		 parameter.add(new RequestParameter("act", "resource_dic"));
		 if(mSelectedTab == TAB_LEFT){
			 parameter.add(new RequestParameter("Searchtype", "djczt"));
			 requestCode = REQUEST_HOLIDAY_VILLAGE_LABEL;
		 }else if(mSelectedTab == TAB_CENTER){
			 parameter.add(new RequestParameter("Searchtype", "njlzt"));
			 requestCode = REQUEST_FARMAR_HOUSE_LABEL;
		 }
		 
		 startHttpRequst("GET", "http://api.travel-guide.example/app/resource.php", parameter, false, requestCode);
	}
	
    /**
     * Returns null for an empty body or a non-empty parsed message, and the handlers treat that
     * like an empty page. On success it stores the page max for whichever mode is current at parse
     * time.
     */
    private ArrayList<Hotel> parseHotelList(String resultJson) {
    	ArrayList<Hotel> hotelList = null;
    	if (!resultJson.isEmpty()) {
        	HotelListResponseMessage hotelListResponseMessage = new HotelListResponseMessage();
        	hotelListResponseMessage.parseResponse(resultJson);
        	String errMessage = hotelListResponseMessage.getMessage();
        	
        	if (!errMessage.isEmpty()) {               
        		return null;
            }
        	
        	hotelList = hotelListResponseMessage.getHotelList();
        	if(mSelectedTab == TAB_LEFT){
        		holidayVillagePageMax = hotelListResponseMessage.getPageSize();
			 }else if(mSelectedTab == TAB_CENTER){
				 farmarHousePageNumberMax = hotelListResponseMessage.getPageSize();
			 }else if(mSelectedTab == TAB_LEFT_LABEL){
				 holidayVillageLabelPageMax = hotelListResponseMessage.getPageSize();
			 }else if(mSelectedTab == TAB_CENTER_LABEL){
				 farmarHouseLabelPageMax = hotelListResponseMessage.getPageSize();
			 }
        }
		return hotelList;
    }
 
    /**
     * Same rule as parseHotelList: null for an empty body or a non-empty message, otherwise the
     * parsed detail.
     */
    private HotelDetail parseHotelDetail(String resultJson) {
    	HotelDetail hotelDetail = null;
		if (!resultJson.isEmpty()) {
			HotelDetailResponseMessage hotelDetailResponseMessage = new HotelDetailResponseMessage();
			hotelDetailResponseMessage.parseResponse(resultJson);
        	String errMessage = hotelDetailResponseMessage.getMessage();
        	
        	if (!errMessage.isEmpty()) {               
        		return null;
            }
			
			hotelDetail = hotelDetailResponseMessage.getHotelDetail();
		}
		return hotelDetail;	
    }
    
   /**
    * Same rule: null for an empty body or a non-empty message, otherwise the parsed labels.
    */
   private ArrayList<Label> parseLabelList(String resultJson) {
        ArrayList<Label> labelList = null;
        if (!resultJson.isEmpty()) {
        	LabelResponseMessage labelResponseMessage = new LabelResponseMessage();
        	labelResponseMessage.parseResponse(resultJson);
        	String errMessage = labelResponseMessage.getMessage();
        	
        	if (!errMessage.isEmpty()) {               
        		return null;
            }
        	
        	labelList = labelResponseMessage.getLabelList();
        }
        return labelList;
    }
   
   private View mMenuView;
   private FixedLabelContainer labelContainer;
   /**
    * Applies a picked label: it clears the search text, restores the hint, closes the menu and
    * looks up the name's id. It then empties both caches, all four counters and the adapter before
    * selecting the current side's label mode, so the first label page replaces the list from page
    * 1. The clicked view is cast to TextView to read the name.
    */
   private OnClickListener mLabelListener = new OnClickListener() {
	        
			@Override
			public void onClick(View v) {
				mEditTextView.setText("");
				mEditTextView.setHint(getResources().getString(R.string.search_hint));
				if(menu.isMenuShowing()){
					menu.showContent(false);
				}
				mSearchThemeWord = ((TextView) v).getText().toString();
				mSearchTheme = getLabelId(mSearchThemeWord);
				
				mHolidayVillageList.clear();
				holidayVillagePageNumber = 1;
				farmarHousePageNumber = 1;
				holidayVillageLabelPageNumber = 1;
				farmarHouseLabelPageNumber = 1;
				mFarmarHouseList.clear();
				mAdapter.clear();
				// mAdapter.clear does not notify, so the refresh is triggered here.
				mAdapter.notifyDataSetChanged();
				
				if(mSelectedTab == TAB_LEFT || mSelectedTab == TAB_LEFT_LABEL){
					selectTab(TAB_LEFT_LABEL);
				}else if(mSelectedTab == TAB_CENTER || mSelectedTab == TAB_CENTER_LABEL){
					selectTab(TAB_CENTER_LABEL);
				}
			}
		};
   
  /**
   * Builds the right-side sliding menu once and attaches it over this activity's content with the
   * label layout as the menu. Later calls only push the current mThemeLabels. Label setup waits
   * for the container's first layout because the container is given its own width, which getWidth
   * reports only after layout. The listener removes itself, so the setup runs once.
   */
  private void initSlidingMenu(){
       if(mMenuView != null){
           labelContainer.setLabel(mThemeLabels);
           return;
       }
       mMenuView = getLayoutInflater().inflate(R.layout.label_layout, null);
       labelContainer = (FixedLabelContainer) mMenuView.findViewById(R.id.label_container);

 		// 实例化 滑动菜单
 		menu = new SlidingMenu(this);
   		//设置侧滑手势的间距
 		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
 		//设置菜单的偏移
 		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
 		//设置菜单渐亮系数
 		menu.setFadeDegree(0.35f);
 		//设置菜单滑动的区域
 		menu.setMode(SlidingMenu.RIGHT);//设置菜单在右侧
 		//设置阴影的宽度
 		menu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);//设置阴影的宽度
 		//设置阴影的图样
 		menu.setShadowDrawable(R.drawable.slidingmenu_shadow);//设置显示边沿缓冲区域阴影
 		
  		//将滑动菜单加载到Activity上
  		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
 		//设置菜单
 		menu.setMenu(mMenuView);

		menu.setOnOpenedListener(new OnOpenedListener() {
			@Override
			public void onOpened() {
                
			}
		});
		
		  ViewTreeObserver vto = labelContainer.getViewTreeObserver();  
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            public void onGlobalLayout() {
            	labelContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            	labelContainer.setSpace(10, 10);
            	labelContainer.setWidth(labelContainer.getWidth());
            	labelContainer.setLabelBackgroundResId(R.drawable.label_background_round_corner);
            	labelContainer.setDisplayEmptyLabel(false);
            	labelContainer.setOnClickListener(mLabelListener);
            	labelContainer.setLabel(mThemeLabels);
            }});
	}

   /**
    * Returns the id for a label name, or an empty id when the name is unknown; getHotelFromServer
    * then sends no Tid.
    */
   private String getLabelId(String labelName) {
       String id = "";
       if (mThemeLabelMap.containsKey(labelName)) {
    	   id = mThemeLabelMap.get(labelName);
       }
       return id;
   }
	                  
	/**
	 * Runs once per finished request with its body and code. Every case parses first and then
	 * dismisses the loading dialog, so a failed or empty response still clears it.
	 */
	@Override
	public void onCallbackFromThread(String resultJson, int requestCode) {
		
		switch (requestCode) {
		case REQUEST_HOLIDAY_VILLAGE:
			ArrayList<Hotel> hotelList = parseHotelList(resultJson);
			
			if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
	        }
			
			// Plain pages go into the cache and to the adapter. Page 1 replaces the list and later
			// pages append. The empty view appears only while the cache is empty, so a failed
			// later page keeps the rows already shown.
			if(hotelList != null && hotelList.size() > 0){
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
                mHolidayVillageList.addAll(hotelList);
				if(holidayVillagePageNumber == 1){
					mAdapter.setList(hotelList);
				}else{
					mAdapter.addList(hotelList);
				}
				
				// Example: with holidayVillagePageMax 2, after page 1 the counter is 2 and the
				// footer gets prompt 0. After page 2 the counter is 3, over the max, so the footer
				// gets prompt 2 and loadMoreDate stops asking.
				holidayVillagePageNumber = holidayVillagePageNumber + 1;
				if(holidayVillagePageNumber > holidayVillagePageMax){
					mFooterView.showPrompt(2);
				}else{
					mFooterView.showPrompt(0);
				}
				
			}else{
				if(mHolidayVillageList.size() == 0){
					mEmptyView.setVisibility(View.VISIBLE);
			        mListView.setVisibility(View.GONE);
				}
			}
			
			break;
			
		case REQUEST_FARMAR_HOUSE:
			ArrayList<Hotel> farmarList = parseHotelList(resultJson);
			
			if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
	        }
			
			if(farmarList != null && farmarList.size() > 0){
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
                mFarmarHouseList.addAll(farmarList);
				if(farmarHousePageNumber == 1){
					mAdapter.setList(farmarList);
				}else{
					mAdapter.addList(farmarList);
				}
				
				farmarHousePageNumber = farmarHousePageNumber + 1;
				if(farmarHousePageNumber > farmarHousePageNumberMax){
					mFooterView.showPrompt(2);
				}else{
					mFooterView.showPrompt(0);
				}
								
			}else{

				if(mFarmarHouseList.size() == 0){
					mEmptyView.setVisibility(View.VISIBLE);
			        mListView.setVisibility(View.GONE);
				}	
			}
			
			break;
			
		case REQUEST_HOTEL_DETAIL:
			HotelDetail hotelDetail = parseHotelDetail(resultJson);
			
			if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
	        }
			
			if(hotelDetail != null){
				Intent intent = new Intent(this,HotelDetailActivity.class);
				Bundle bundle  = new Bundle();
				bundle.putSerializable("HOTELDETAIL", hotelDetail);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
			
			break;
			
		// Keyword pages for both sides arrive here, and mSelectedTab (made plain by goSearch)
		// picks the counter. These rows are not cached. Any empty or unparsed page shows the empty
		// view.
		case REQUEST_HOLIDAY_VILLAGE_BY_KEY:
			
			ArrayList<Hotel> ticketList = parseHotelList(resultJson);
			
			if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
	        }
					
			if(ticketList != null && ticketList.size() > 0){
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				
				if(mSelectedTab == TAB_LEFT || mSelectedTab == TAB_LEFT_LABEL){
					
					if(holidayVillagePageNumber == 1){
						mAdapter.setList(ticketList);
					}else{
						mAdapter.addList(ticketList);
					}					
					holidayVillagePageNumber = holidayVillagePageNumber +1;
					if(holidayVillagePageNumber > holidayVillagePageMax){
						mFooterView.showPrompt(2);
					}else{
						mFooterView.showPrompt(0);
					}
					
				}else if(mSelectedTab == TAB_CENTER || mSelectedTab == TAB_CENTER_LABEL){
					 
					if(farmarHousePageNumber == 1){
						mAdapter.setList(ticketList);
					}else{
						mAdapter.addList(ticketList);
					}				
					farmarHousePageNumber = farmarHousePageNumber + 1;
					if(farmarHousePageNumber > farmarHousePageNumberMax){
						mFooterView.showPrompt(2);
					}else{
						mFooterView.showPrompt(0);
					}
					
				}
				
			
			}else{
				mListView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
			}
			
			break;
			
		// Label pages use their own counters and are not cached. Any empty or unparsed page shows
		// the empty view.
		case REQUEST_HOLIDAY_VILLAGE_BY_LABEL:
			ArrayList<Hotel> labelHolidayList = parseHotelList(resultJson);
			
			if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
	        }
					
			if(labelHolidayList != null && labelHolidayList.size() > 0){
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				
				Log.i(TAG, "on callback REQUEST_HOLIDAY_VILLAGE_BY_LABEL hotelList length" + labelHolidayList.size());

				if(holidayVillageLabelPageNumber == 1){
					mAdapter.setList(labelHolidayList);
				}else{
					mAdapter.addList(labelHolidayList);
				}
				
				// Like the plain tabs, the counter always names the next page to request.
				if(++holidayVillageLabelPageNumber <= holidayVillageLabelPageMax){
					mFooterView.showPrompt(0);
				}else{
					mFooterView.showPrompt(2);
				}
					
			}else{
				mEmptyView.setVisibility(View.VISIBLE);
		        mListView.setVisibility(View.GONE);
			}
			
			break;
			
		case REQUEST_FARMAR_HOUSE_BY_LABEL:
			ArrayList<Hotel> labelFarmarList = parseHotelList(resultJson);
			
			if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
	        }
					
			if(labelFarmarList != null && labelFarmarList.size() > 0){
				mEmptyView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				
				Log.i(TAG, "on callback REQUEST_FARMAR_HOUSE_BY_LABEL hotelList length" + labelFarmarList.size());

				if(farmarHouseLabelPageNumber == 1){
					mAdapter.setList(labelFarmarList);
				}else{
					mAdapter.addList(labelFarmarList);
				}
				
				if(++farmarHouseLabelPageNumber <= farmarHouseLabelPageMax){
					mFooterView.showPrompt(0);
				}else{
					mFooterView.showPrompt(2);
				}
					
			}else{
				mEmptyView.setVisibility(View.VISIBLE);
		        mListView.setVisibility(View.GONE);
			}
			
			break;
			
		// Both label responses rebuild the names and the name-to-id map, and an empty or failed
		// response keeps the previous labels. If two labels share a name, the map keeps the later
		// id while the menu lists both.
		case REQUEST_HOLIDAY_VILLAGE_LABEL: {
			ArrayList<Label> holidayLabelList = parseLabelList(resultJson);
			
			if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
	        }
			
			if(holidayLabelList != null && holidayLabelList.size() > 0){
				mThemeLabelMap.clear();
				
				int len = holidayLabelList.size();
				String [] labelNames = new String[len];
				String [] labelIds = new String[len];
				
				for(int i=0;i<len;i++){
					Label label = holidayLabelList.get(i);
					mThemeLabelMap.put(label.labelName, label.labelId);
					labelNames[i] = label.labelName;
					labelIds[i] = label.labelId;
				}
				
				mThemeLabels = labelNames;
				
				// The sliding menu is built once and its labels are reset on every label response, so it shows the latest
				// names.
				initSlidingMenu();	
			}
			
			break; 
		}
			
		case REQUEST_FARMAR_HOUSE_LABEL: {
			ArrayList<Label> farmarLabelList = parseLabelList(resultJson);
			
			if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
	        }
			
			if(farmarLabelList != null && farmarLabelList.size() > 0){
			    mThemeLabelMap.clear();
				
				int len = farmarLabelList.size();
				String [] labelNames = new String[len];
				String [] labelIds = new String[len];
				
				for(int i=0;i<len;i++){
					Label label = farmarLabelList.get(i);
					mThemeLabelMap.put(label.labelName, label.labelId);
					labelNames[i] = label.labelName;
					labelIds[i] = label.labelId;
				}
				
				mThemeLabels = labelNames;
				
				initSlidingMenu();	
			}
			
			break;
		}
		}
	}

	/**
	 * The views of one row plus the image link currently bound to it, which the row's deferred
	 * layout listener reads.
	 */
	private static class ViewHolder {
		 ImageView hotel_pic;
		 TextView  hotel_name;
		 TextView  hotel_price;
		 TextView  hotel_address;
		 TextView  hotel_distance;
		 String    hotel_url;
	}

	/**
	 * Works on its own copy of the rows: setList replaces them and addList appends. After a change
	 * that leaves rows, it shows the list view and hides the view held in the list's tag, if there
	 * is one.
	 */
	public class HotelAdapter extends BaseAdapter {
		
		private Context mContext;
		private ArrayList<Hotel> mHotelList = new ArrayList<Hotel>();
		private ListView mListView;

		public HotelAdapter(Context context,ListView listview) {
			mContext = context;
			mListView = listview;
		}

		@Override
		public int getCount() {
			if(mHotelList != null && mHotelList.size() > 0){
				return mHotelList.size();
			}else{
				return 0;
			}
			
		}

		@Override
		public Object getItem(int position) {
			
			// The position must lie within the rows, since it indexes the backing list directly.
			if(mHotelList != null && mHotelList.size() > 0){
				return mHotelList.get(position);
			}else{
				return null;
			}
			
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final Hotel hotel = (Hotel) this.getItem(position);
			final String url = hotel.sUrl;
			
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.hotel_item_layout, null);
				holder.hotel_pic= (ImageView) convertView.findViewById(R.id.hotel_pic);
				holder.hotel_name  = (TextView)convertView.findViewById(R.id.hotel_name);
				holder.hotel_price = (TextView)convertView.findViewById(R.id.hotel_price);
				holder.hotel_address = (TextView)convertView.findViewById(R.id.hotel_address);
				holder.hotel_distance = (TextView)convertView.findViewById(R.id.hotel_distance);
				convertView.setTag(holder);

				// A new row with a link waits for its first layout, because the loader is given
				// the picture view's size and getWidth and getHeight report zero before layout.
				// The listener reads holderCopy.hotel_url when layout happens, after the link
				// below is bound, so it loads the current link.
				if(StringUtil.isNotEmpty(url)){
					holder.hotel_pic.setTag(false);
					final ViewHolder holderCopy = holder;
					holder.hotel_pic.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							holderCopy.hotel_pic.setTag(true);
							holderCopy.hotel_pic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							int imgWidth  = holderCopy.hotel_pic.getWidth();
			                int imgHeight = holderCopy.hotel_pic.getHeight();
							AsyncImageLoader.AsyncSetImage(holderCopy.hotel_pic, holderCopy.hotel_url, imgWidth, imgHeight);
						}
					});
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.hotel_url = url;
			if(StringUtil.isNotEmpty(url)){
				
				// The pic view's tag is false until its first layout and true afterwards. Once it
				// is true the view has a real size, so a recycled row loads the image here; a new
				// row waits for the layout listener.
				// A row first built without a picture link has no tag; being recycled, it is laid out.
				Object layoutTag = holder.hotel_pic.getTag();
				boolean finishedLayout = layoutTag == null || (Boolean) layoutTag;
				if(finishedLayout){
					AsyncImageLoader.AsyncSetImage(holder.hotel_pic, url, holder.hotel_pic.getWidth(), holder.hotel_pic.getHeight());
				}
			}
			
			holder.hotel_name.setText(hotel.sTitle);

			// NaN marks a hotel without a price and hides the field. Otherwise the double is
			// joined as is, so 168.0 reads "￥168.0起".
			if(Double.isNaN(hotel.sPrice)){
				holder.hotel_price.setVisibility(View.GONE);
			}else{
				holder.hotel_price.setVisibility(View.VISIBLE);
				holder.hotel_price.setText("￥" + hotel.sPrice + "起");
			}
			
			holder.hotel_address.setText(hotel.sAddress);
			// Distance is hidden for every row.
			holder.hotel_distance.setVisibility(View.GONE);
			
			
			return convertView;
		}
		

		public void addList(ArrayList<Hotel> pHotelList) {
			mHotelList.addAll(pHotelList);
			notifyDataSetChanged();
		}
		
		public void setList(ArrayList<Hotel> pHotelList) {
			// A copy, so later addList calls do not append to the caller's cached list.
			mHotelList = new ArrayList<Hotel>(pHotelList);
			// Invalidating tells the list that the old data set is gone, since the whole backing
			// list was swapped.
			notifyDataSetInvalidated();
			if(mHotelList.size() > 0){
				mListView.setVisibility(View.VISIBLE);
				View emptyView = (View) mListView.getTag();
				if(emptyView != null){
					emptyView.setVisibility(View.GONE);
				}
			}
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if(mHotelList.size() > 0){
				mListView.setVisibility(View.VISIBLE);
				View emptyView = (View) mListView.getTag();
				if(emptyView != null){
					emptyView.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Empties the rows without notifying, so callers refresh afterwards, as the label listener
		 * does.
		 */
		public void clear() {
			mHotelList.clear();
			
		}
		
	}

	/**
	 * Tabs call selectTab. tab_right opens the menu only once a label response has built it. The
	 * search button handles text the same way as the search key.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.title_left_button:
			finish();
			break;
			
		case R.id.tab_left:
			selectTab(TAB_LEFT);
			break;
			
		case R.id.tab_right:
			if(menu != null){
				menu.showMenu();
			}
			break;
			
		case R.id.tab_center:
			selectTab(TAB_CENTER);
			break;

		case R.id.search_button:
			String mSearchKeyWords = mEditTextView.getText().toString();
			if (!TextUtils.isEmpty(mSearchKeyWords)) {
				goSearch(mSearchKeyWords);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);

			} else {
				Toast.makeText(this.getApplicationContext(), "请输入关键字",Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Requests the current mode's next page only while its counter is within the max. Before any
	 * list response the max is 0 and the counter is 1, so nothing is sent. The superclass call
	 * runs either way.
	 */
	@Override
	protected void loadMoreDate() {
		
		switch(mSelectedTab){
		
		case TAB_LEFT:
			if(holidayVillagePageNumber <= holidayVillagePageMax){
				getHotelFromServer(false);
			}
			break;
		
		case TAB_CENTER:
			if(farmarHousePageNumber <= farmarHousePageNumberMax){
				getHotelFromServer(false);
			}
			break;
			
		case TAB_LEFT_LABEL:
			if(holidayVillageLabelPageNumber <= holidayVillageLabelPageMax){
				getHotelFromServer(false);
			}
			
			break;
		
		case TAB_CENTER_LABEL:
			
			if(farmarHouseLabelPageNumber <= farmarHouseLabelPageMax){
				getHotelFromServer(false);
			}
			
			break;
			
		default:
			break;
		}
		
		super.loadMoreDate();
	}

	/**
	 * Jumps the list back to its first row; the View argument is not used.
	 */
	public void goTop(View view){
		mListView.setSelection(0);
	}
}
