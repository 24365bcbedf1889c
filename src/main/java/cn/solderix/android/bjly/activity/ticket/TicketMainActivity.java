/*
 * Shows a searchable, sortable list of ticket resources read from a local database, and fills that
 * database from a paged XML web service. At start a background query loads the local list by
 * popularity. A second thread waits for that query, then the handler sends batches of four page
 * requests, and their replies are written into the database on a small thread pool. A content
 * observer turns database changes into a fresh cursor query for the current tab, so cursor swaps
 * from the loaders happen on the main thread through the handler. Tapping a row fetches that
 * resource's details and opens the detail screen.
 */
package cn.solderix.android.bjly.activity.ticket;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseListActivity;
import cn.solderix.android.bjly.database.LocalResourceListDatabase;
import cn.solderix.android.bjly.model.Resource;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.ResourceInfo;
import cn.solderix.android.bjly.net.WebServiceRequest;
import cn.solderix.android.bjly.net.utils.CheckNetWorkUtil;
import cn.solderix.android.bjly.protocol.xml.ResourceInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.ResourcesXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TicketMainActivity extends BaseListActivity implements View.OnClickListener {
	private static final String TAG = TicketMainActivity.class.getSimpleName();
	/**
	 * Request codes that route web-service replies in onWebServiceCallback: LIST drives the
	 * batched load, INFO the detail fetch, and LIST_NEW a page-by-page sync that also deletes
	 * local rows the server no longer returns.
	 */
	private static final int REQUEST_RESOURCE_LIST = 10;
	private static final int REQUEST_RESOURCE_INFO = 11;
	private static final int REQUEST_RESOURCE_LIST_NEW = 12;
	/**
	 * Sort tabs: LEFT orders by popularity and CENTER by price. LABEL is set only by
	 * mLabelListener, and with it onDatabaseChanged and goSearch reload nothing.
	 */
	private static final int TAB_LEFT = 0;
	private static final int TAB_CENTER = 1;
	private static final int TAB_LABEL = 2;

	/**
	 * Message codes for handler; all three are handled on the main thread.
	 */
	private static final int MSG_ADAPTER_CURSOR_CHANGE = 100;
	private static final int MSG_BEGIN_TO_LOAD_FROM_SERVER = 101;
	private static final int MSG_DATABASE_CHANGED = 102;
	private int mSelectedTab = TAB_LEFT;
	/**
	 * Next page number to request. The batched path advances it by BULK_GET_RESOURCE_STEP before
	 * replies arrive, so after the first batch of pages 1 to 4 it holds 5.
	 */
	private int mCurrentPageNumber = 1;
	/**
	 * Written from each list reply; in the batched path only the reply for the last page of a
	 * batch decides whether another batch is sent.
	 */
	private boolean isHasNextPage = false;

	private TicketAdapter mAdapter;
	private ListView mListView;
	private View mEmptyView;

	/**
	 * Pages gathered by the LIST_NEW path; on its final page, local ids are checked against this
	 * list.
	 */
	private ArrayList<Object> mObjectList = new ArrayList<Object>();
	private String mCurLabel;

	private LocalResourceListDatabase db;
	private EditText mEditTextView;
	private DataObserver mContentObserver;
	private CustomLoadingDialog mLoadingDialog;
	private ImageView sortByPopImage;
	private ImageView sortByPriceImage;
	private TextView searchButton;
	/**
	 * Passed as the order flag to popularity queries; the code here never changes it.
	 */
	private boolean popularityDesc = true;
	/**
	 * Flipped on each tap of the price tab while the keyword is empty, so the first tap makes it
	 * true and shows the up arrow.
	 */
	private boolean priceAsc = false;
	private View tabLeft;
	private View tabCenter;
	/**
	 * Pages requested per batch, and also the thread count of the shared pool that writes pages
	 * into the database.
	 */
	private static final int BULK_GET_RESOURCE_STEP = 4;
	/**
	 * Static, so one pool of four threads serves every instance of this screen and outlives any
	 * one of them.
	 */
	private static ExecutorService mThreadPoll = Executors
			.newFixedThreadPool(BULK_GET_RESOURCE_STEP);

	/** 业务相关的 */
	private int bulkRequestCount = 0;// 批量请求中已经请求的个数
	private int bulkRequestBackCount = 0; // 批量请求已经返回的个数
	private boolean bDatabaseNeedClean = false;// 前台是否要清空数据库
	/**
	 * Holds the latest search cursor from goSearch; at initView it is still null, so the adapter
	 * starts with no rows until a loader posts one.
	 */
	public Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_main);

		db = LocalResourceListDatabase.getInstance(this);

		initView();

		// The first query runs off the main thread and posts its cursor through handler;
		// LoadFromServer joins this thread so the server load begins only after the local list has
		// been queued for display.
		Thread firstLoadCursorThread = new Thread(new MyCursorLoader(
				TicketMainActivity.this, db, handler, 1, popularityDesc,
				MyCursorLoader.SELECT_BY_POPULARITY));
		firstLoadCursorThread.start();
		Thread loadFromServerThread = new Thread(new LoadFromServer(
				firstLoadCursorThread));
		loadFromServerThread.start();

		// When a parent activity hosts this screen, the dialog and some toasts use it as their
		// context; started on its own, the dialog uses this screen.
		mLoadingDialog = new CustomLoadingDialog(getParent() != null ? getParent() : this, "", false);
		// With descendants set to true, changes on any URI under the database base URI reach
		// DataObserver, which queues a reload.
		mContentObserver = new DataObserver(handler);
		getContentResolver().registerContentObserver(Uri.parse(LocalResourceListDatabase.URI), true, mContentObserver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware search key acts like the search button: a non-empty keyword runs goSearch
		// for the current tab and hides the keyboard, while an empty one only shows a toast and
		// the key is not consumed.
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			String keyWord = mEditTextView.getText().toString();
			if (keyWord.length() > 0) {
				goSearch(keyWord, mSelectedTab);
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);

				consumed = true;
			} else {
				// 提示不能为空
				Toast.makeText(
						getParent() != null ? getParent() : TicketMainActivity.this,
						getResources().getString(R.string.tour_travel_ts),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Balances the registration in onCreate so the resolver stops calling this screen's
		// observer.
		getContentResolver().unregisterContentObserver(mContentObserver);
		super.onDestroy();
	}

	/**
	 * Binds views and listeners. The adapter is built on the still-null cursor field, and the
	 * popularity tab starts selected to match the initial TAB_LEFT.
	 */
	private void initView() {
		searchButton = (TextView) findViewById(R.id.search_button);
		searchButton.setOnClickListener(this);
		sortByPopImage = (ImageView) findViewById(R.id.sortby_pop_indicator);
		sortByPriceImage = (ImageView) findViewById(R.id.sortby_price_indicator);
		tabLeft = findViewById(R.id.tab_left);
		tabCenter = findViewById(R.id.tab_center);
		mEditTextView = (EditText) findViewById(R.id.search_edit);
		mEditTextView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean consumed = false;
						// 判断是否是“搜索键”
						switch (actionId) {
						case EditorInfo.IME_ACTION_SEARCH:
							String keyWord = mEditTextView.getText()
									.toString();
							if (keyWord.length() > 0) {
								goSearch(keyWord, mSelectedTab);
								// 隐藏键盘
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										mEditTextView.getWindowToken(), 0);

								consumed = true;
							} else {
								// 提示不能为空
								Toast.makeText(getParent() != null ? getParent() : TicketMainActivity.this, "请输入关键字",
										Toast.LENGTH_SHORT).show();
							}
							break;

						default:
							break;

						}
						return consumed;
					}

				});

		mEditTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is parked in the view's tag while focused and restored on blur, so the
				// field looks empty while typing; the blur branch relies on the tag set by an
				// earlier focus.
				EditText txtView = (EditText) v;
				if (hasFocus) {
					String hint = txtView.getHint().toString();
					txtView.setTag(hint);
					txtView.setHint("");
				} else {
					txtView.setHint((String) txtView.getTag());
				}
			}
		});
		tabLeft.setOnClickListener(this);
		tabCenter.setOnClickListener(this);
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setDivider(getResources().getDrawable(R.drawable.line_seperator));
		mAdapter = new TicketAdapter(TicketMainActivity.this, cursor);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem on a CursorAdapter returns its cursor moved to that row; the resourceId
				// column picks the detail to fetch, and getResourceInfoFromServer shows the
				// loading dialog itself.
				Cursor c = (Cursor) mAdapter.getItem(position);
				if (c != null) {
					int resourceId = c.getInt(c.getColumnIndex("resourceId"));
					getResourceInfoFromServer(resourceId, false);
				}
			}
		});
		mEmptyView = findViewById(R.id.empty_view);

		tabCenter.setSelected(false);
		tabLeft.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		// Routes taps by view id. The search button follows the same empty-keyword rule as the
		// keyboard search action, but its toast uses the application context.
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.search_button:
			String key = mEditTextView.getText().toString();

			if (!TextUtils.isEmpty(key)) {
				goSearch(key, mSelectedTab);
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);
			} else {
				// 提示不能为空
				Toast.makeText(getApplicationContext(), "请输入关键字",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tab_left:
			selectTab(TAB_LEFT);
			break;
		case R.id.tab_center:
			selectTab(TAB_CENTER);
			break;
		case R.id.tab_right:
			menu.showMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the keyword query synchronously on the calling thread. sortBy 0 orders by popularity
	 * and 1 by price, matching TAB_LEFT and TAB_CENTER; any other value, such as TAB_LABEL, leaves
	 * the list as it is. A null cursor swaps the list for the empty view.
	 */
	public void goSearch(String key, int sortBy) {
		if (sortBy == 0) {// 按热度搜索
			cursor = db.searchRecord(key, 0);
			if (cursor != null) {
				mListView.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
				// changeCursor closes the cursor it replaces.
				mAdapter.changeCursor(cursor);
				mListView.setAdapter(mAdapter);
			} else {
				mListView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
			}
		} else if (sortBy == 1) {// 按价格搜索
			cursor = db.searchRecord(key, 1);
			if (cursor != null) {
				mListView.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
				mAdapter.changeCursor(cursor);
				mListView.setAdapter(mAdapter);
			} else {
				mListView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * With an empty keyword the tab reloads the whole local list on a loader thread; with a
	 * keyword it reruns the search in that order instead, and the price direction is not toggled.
	 */
	private void selectTab(int tab) {
		mSelectedTab = tab;
		if (tab == TAB_LEFT) {// 按热度搜索
			tabCenter.setSelected(false);
			tabLeft.setSelected(true);

			String key = mEditTextView.getText().toString();
			if (TextUtils.isEmpty(key)) {
				mListView.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
				Thread cursorLoaderThread = new Thread(new MyCursorLoader(this,
						db, handler, 1, popularityDesc,
						MyCursorLoader.SELECT_BY_POPULARITY));
				cursorLoaderThread.start();
			} else {
				goSearch(key, TAB_LEFT);
			}

		} else if (tab == TAB_CENTER) {// 按价格搜索
			tabCenter.setSelected(true);
			tabLeft.setSelected(false);

			String key = mEditTextView.getText().toString();
			if (TextUtils.isEmpty(key)) {
				mListView.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
				priceAsc = !priceAsc;
				if (priceAsc) {
					sortByPriceImage.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.sort_arr_up));
				} else {
					sortByPriceImage.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.sort_arr_down));
				}
				Thread cursorLoaderThread = new Thread(new MyCursorLoader(this,
						db, handler, 1, priceAsc, MyCursorLoader.SELECT_BY_PRICE));
				cursorLoaderThread.start();
			} else {
				goSearch(key, TAB_CENTER);
			}

		}
	}

	/**
	 * Reruns the current tab's full-list query whatever keyword is typed; TAB_LABEL matches
	 * neither branch, so nothing reloads.
	 */
	private void onDatabaseChanged() {
		if (mSelectedTab == TAB_LEFT) {
			Thread cursorLoaderThread = new Thread(new MyCursorLoader(this, db,
					handler, 1, popularityDesc,
					MyCursorLoader.SELECT_BY_POPULARITY));
			cursorLoaderThread.start();
		} else if (mSelectedTab == TAB_CENTER) {
			Thread cursorLoaderThread = new Thread(new MyCursorLoader(this, db,
					handler, 1, priceAsc, MyCursorLoader.SELECT_BY_PRICE));
			cursorLoaderThread.start();

		}
	}

	/* 从服务器获取旅游景点信息 */
	private void getResourceFromServerWithCallbackData(int page,
			int requestCode, Object callbackData) {
		// Builds a signed resource-list request for one page and tags it with callbackData so the
		// three-argument callback can tell which page replied. When the network check fails,
		// nothing is sent and nothing is counted.
		if (CheckNetWorkUtil.checkNetWork(this)) {
			// The same seconds value goes into both the header and the signed text.
			String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			XmlHeader head = new XmlHeader();
			head.setPartnerCode("9000");
			head.setProxyId("android_sign");
			head.setTimeStamp(timeStamp);
			String keyString = "YOUR_SIGN_KEY";
			// 字符串固定头
			String head_1 = "updateproduct20120525165049665";
			// 共串不变结尾
			String tail_1 = "9000";
			// The signed text ends with the page number, so for page 3 it ends in "3" and each
			// page's signature differs.
			String tmp_sign = head_1 + tail_1 + timeStamp + page;
			String sign = XmlRequestUtil.createSign(keyString + tmp_sign);
			String headerXml = XmlRequestUtil.buildXmlHeader(head, sign);
			String bodyXml = XmlRequestUtil.buildRequetResourceListXml(page, 1);
			String requestXml = XmlRequestUtil.buildRequestXml(headerXml,
					bodyXml);
			// Counted before sending, so bulkRequestBackCount can equal bulkRequestCount only once
			// every reply to the requests sent so far has come back.
			bulkRequestCount++;
			startWebServiceRequest("http://tickets.example/api/",
					"resourceList",
					"http://tickets.example/api/server.php?wsdl", requestXml, false, requestCode,
					callbackData);
		}

	}

	/* 从服务器获取旅游景点信息 */
	private void getResourceFromServer(int page, boolean isDialogShow,
			int requestCode) {
		// Same signed page request, but uncounted and with no page tag; used by the
		// one-page-at-a-time paths.
		if (CheckNetWorkUtil.checkNetWork(this)) {
			String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			XmlHeader head = new XmlHeader();
			head.setPartnerCode("9000");
			head.setProxyId("android_sign");
			head.setTimeStamp(timeStamp);
			String keyString = "YOUR_SIGN_KEY";
			// 字符串固定头
			String head_1 = "updateproduct20120525165049665";
			// 共串不变结尾
			String tail_1 = "9000";
			String tmp_sign = head_1 + tail_1 + timeStamp + page;
			String sign = XmlRequestUtil.createSign(keyString + tmp_sign);
			String headerXml = XmlRequestUtil.buildXmlHeader(head, sign);
			String bodyXml = XmlRequestUtil.buildRequetResourceListXml(page, 1);
			String requestXml = XmlRequestUtil.buildRequestXml(headerXml,
					bodyXml);
			startWebServiceRequest("http://tickets.example/api/",
					"resourceList",
					"http://tickets.example/api/server.php?wsdl", requestXml, isDialogShow,
					requestCode);
		}
	}

	/* 根据资源ID从服务器获取详细信息 */
	private void getResourceInfoFromServer(int id, boolean isDialogShow) {
		// Signs the resource id in place of a page number and shows the loading dialog whatever
		// isDialogShow says; the REQUEST_RESOURCE_INFO reply dismisses it.
		if (CheckNetWorkUtil.checkNetWork(this)) {
			String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			XmlHeader head = new XmlHeader();
			head.setPartnerCode("9000");
			head.setProxyId("android_sign");
			head.setTimeStamp(timeStamp);
			String keyString = "YOUR_SIGN_KEY";
			// 字符串固定头
			String head_1 = "updateproduct20120525165049665";
			// 共串不变结尾
			String tail_1 = "9000";
			String tmp_sign = head_1 + tail_1 + timeStamp + id;
			String sign = XmlRequestUtil.createSign(keyString + tmp_sign);
			String headerXml = XmlRequestUtil.buildXmlHeader(head, sign);
			String bodyXml = XmlRequestUtil.buildRequetResourceInfoXml(id, 1);
			String requestXml = XmlRequestUtil.buildRequestXml(headerXml,
					bodyXml);
			if (mLoadingDialog != null) {
				if (!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
			}
			startWebServiceRequest("http://tickets.example/api/",
					"resourceInfo",
					"http://tickets.example/api/server.php?wsdl", requestXml, isDialogShow,
					REQUEST_RESOURCE_INFO);
		}
	}

	/**
	 * Hands the request to WebServiceRequest with this screen as the context, passing isShowDialog
	 * through.
	 */
	@Override
	protected void startWebServiceRequest(String nameSpace,
			String methodName, String url, String xmlParam, boolean isShowDialog, int requestCode) {
		WebServiceRequest.startAsyncWebServiceRequest(this, nameSpace, methodName, url, xmlParam, isShowDialog, requestCode);
	}

	/**
	 * Maps each item, which must be a Resource, to one row and writes all rows in one bulkInsert.
	 * It runs on the main thread in the paging callback and on pool threads through
	 * UpdateDatabaseWorker. The price column is filled from price_rise and picUrl from url.
	 */
	public void checkUpdateDatabase(ArrayList<Object> objList) {
		int length = objList.size();
		ContentValues[] list = new ContentValues[length];
		Resource resource = null;
		for (int i = 0; i < length; i++) {
			resource = (Resource) objList.get(i);
			list[i] = new ContentValues();
			ContentValues cv = list[i];
			cv.put("resourceId", resource.resourceId);
			cv.put("name", resource.resourceName);
			cv.put("catIds", resource.categoryIds);
			cv.put("address", resource.address);
			cv.put("price", resource.price_rise);
			cv.put("picUrl", resource.url);
			cv.put("timeStamp", resource.timeStamp);
			cv.put("popularity", resource.popularity);
		}
		db.bulkInsert(list);
	}

	/**
	 * 获取资源信息回调
	 */
	@Override
	public void onWebServiceCallback(String resultXml, int requestCode) {
		// 解析服务器返回XML字符串
		XmlParser parser;
		XmlResult result;
		Intent intent;
		switch (requestCode) {
		// Page-by-page load: each non-empty page is stored, the next page is requested while
		// isHasNextPage holds, and the list is requeried after every page; the last page also
		// closes the dialog. A successful but empty page stops paging without closing it.
		case REQUEST_RESOURCE_LIST:
			parser = new ResourcesXmlParser();
			parser.parse(resultXml);
			result = parser.getResult();
			isHasNextPage = parser.getIsPage();
			if (result.isSuccess) {
				ArrayList<Object> objList = parser.getData();
				if (objList != null && objList.size() > 0) {
					checkUpdateDatabase(objList);
					if (isHasNextPage) {
						mCurrentPageNumber++;
						getResourceFromServer(mCurrentPageNumber, false,
								REQUEST_RESOURCE_LIST);
						// 通知刷新
						Thread cursorLoaderThread = new Thread(
								new MyCursorLoader(TicketMainActivity.this, db,
										handler, 1, popularityDesc,
										MyCursorLoader.SELECT_BY_POPULARITY));
						cursorLoaderThread.start();
					} else if (!isHasNextPage) {
						if (mLoadingDialog != null) {
							if (mLoadingDialog.isShowing()) {
								mLoadingDialog.dismiss();
							}
						}

						// 收到最后一页的数据要做什么
						// 通知刷新
						Thread cursorLoaderThread = new Thread(
								new MyCursorLoader(TicketMainActivity.this, db,
										handler, 1, popularityDesc,
										MyCursorLoader.SELECT_BY_POPULARITY));
						cursorLoaderThread.start();
					}
				}
			} else {
				// A failed reply stops paging and closes the dialog.
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.network_exception),
						Toast.LENGTH_SHORT).show();
				if (mLoadingDialog != null) {
					if (mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
				}
			}

			break;
		case REQUEST_RESOURCE_INFO:

			// The dialog is closed before the result is checked, so it closes on success and
			// failure alike.
			parser = new ResourceInfoXmlParser();
			parser.parse(resultXml);
			result = parser.getResult();
			if (mLoadingDialog != null) {
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}
			if (result.isSuccess) {
				ArrayList<Object> objList = parser.getData();
				if (objList != null && objList.size() > 0) {
					// Only the first parsed item opens the detail screen.
					ResourceInfo resourceInfo = (ResourceInfo) objList.get(0);
					intent = new Intent(TicketMainActivity.this,
							TicketDetailActivity.class);
					intent.putExtra("ResourceInfo", resourceInfo);
					startActivity(intent);
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.network_exception),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_RESOURCE_LIST_NEW:
			// Sync path: every page is both stored and kept in mObjectList, and when the last page
			// arrives, local ids missing from the gathered list are deleted. Failed replies are
			// ignored here.
			parser = new ResourcesXmlParser();
			parser.parse(resultXml);
			result = parser.getResult();
			isHasNextPage = parser.getIsPage();
			if (result.isSuccess) {
				ArrayList<Object> objList = parser.getData();
				if (objList != null && objList.size() > 0) {
					mObjectList.addAll(objList);
					checkUpdateDatabase(objList);
					if (isHasNextPage) {
						mCurrentPageNumber++;
						getResourceFromServer(mCurrentPageNumber, false,
								REQUEST_RESOURCE_LIST_NEW);
					} else if (!isHasNextPage) {
						// 收到最后一页的数据要做什么
						int length = mObjectList.size();
						// 数据库删除过期的东西
						Cursor c = db.selectAllResourceId("local_resource");
						// The scan runs only when the counts differ: 10 local rows against 8
						// gathered resources deletes the local ids not found in mObjectList, while
						// equal counts skip the scan.
						if (c.getCount() != length) {
							c.moveToFirst();
							while (!c.isAfterLast()) {
								int resourceIdInDb = c.getInt(c
										.getColumnIndex("resourceId"));
								if (!isResourceIdExist(mObjectList,
										resourceIdInDb)) {
									db.deleteRecord(resourceIdInDb);
								}
								c.moveToNext();
							}
						}
						c.close();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onWebServiceCallback(String resultJson, int requestCode,
			Object callbackData) {
		// callbackData is the page number set by bulkGetResourceFromServer; it must be a non-null
		// Integer or the unboxing throws.
		int requestNumber = (Integer) callbackData;
		XmlParser parser;
		XmlResult result;
		switch (requestCode) {
		case REQUEST_RESOURCE_LIST:
			bulkRequestBackCount++;

			parser = new ResourcesXmlParser();
			parser.parse(resultJson);
			result = parser.getResult();
			isHasNextPage = parser.getIsPage();

			// After bulkGetResourceFromServer has advanced the page number, mCurrentPageNumber - 1
			// is the last page of the latest batch, for example page 4 once pages 1 to 4 were
			// sent; only that reply may start the next batch, and only if it reports another page.
			if (requestNumber == mCurrentPageNumber - 1) {
				// 最新一次请求的处理
				if (isHasNextPage) {
					bulkGetResourceFromServer(BULK_GET_RESOURCE_STEP);
				}

			}

			// This check comes after any next batch is sent, and those requests raise
			// bulkRequestCount first, so the dialog stays up until that batch has replied too.
			// When all replies are in and the dialog was still showing, one reload is queued in
			// place of any pending one.
			if (bulkRequestBackCount == bulkRequestCount) {
				if (mLoadingDialog != null) {
					if (mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();

						handler.removeMessages(MSG_DATABASE_CHANGED);
						handler.obtainMessage(MSG_DATABASE_CHANGED).sendToTarget();
					}
				}
			}

			if (result.isSuccess) {
				ArrayList<Object> objList = parser.getData();
				if (objList != null && objList.size() > 0) {
					// The first non-empty successful page wipes the local table once, just before
					// its rows are queued, so if no page succeeds the old rows stay in place.
					if (bDatabaseNeedClean) {
						db.deleteAllRecord();
						bDatabaseNeedClean = false;
					}
					// Writes run on the shared pool, so pages may land in any order; the
					// observer-driven reload shows them.
					mThreadPoll.execute(new UpdateDatabaseWorker(objList));
				}
			}

			break;

		}
	}

	/**
	 * Linear search by resourceId, where every item must be a Resource. It is called once per
	 * local row, so the cost grows with local rows times gathered items.
	 */
	private boolean isResourceIdExist(ArrayList<Object> objList,
			int otherResourceId) {
		int length = objList.size();
		for (int i = 0; i < length; i++) {
			Resource resource = (Resource) objList.get(i);
			if (resource.resourceId == otherResourceId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 把ListView拉到顶部
	 * 
	 * @param v
	 */
	public void goTop(View v) {
		// Jumps the list to its first row.
		mListView.setSelection(0);
	}

	/**
	 * Binds local-database rows to the ticket item layout: newView builds the holder once per row
	 * view, and bindView refills it for each cursor row.
	 */
	public class TicketAdapter extends CursorAdapter {

		private LayoutInflater mInflater;

		public TicketAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final ViewHolder holder = (ViewHolder) view.getTag();
			holder.ticket_title.setText(cursor.getString(cursor
					.getColumnIndex("name")));

			// Price shows only when positive; 35 becomes "￥35.0起" because the float is turned into
			// text before the suffix is added, while 0 or less hides the price view.
			Float price = cursor.getFloat(cursor.getColumnIndex("price"));
			if (price > 0) {
				holder.shop_price.setVisibility(View.VISIBLE);
				holder.shop_price.setText("￥"+String.valueOf(cursor.getFloat(cursor
						.getColumnIndex("price"))+"起"));
			} else {
				holder.shop_price.setVisibility(View.GONE);
			}

			holder.ticket_address.setText(cursor.getString(cursor
					.getColumnIndex("address")));
			final String url = cursor.getString(cursor
					.getColumnIndex("picUrl"));

			// Loading needs the image view's size. A one-shot layout listener marks the view as
			// laid out through its tag and loads at the measured size; if the tag already says
			// laid out, the image also loads at once with the current size.
			if (StringUtil.isNotEmpty(url)) {
				// 因为可能要引用到内部类的变量，所以要加final
				holder.ticket_pic.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								holder.ticket_pic.setTag(true);
								holder.ticket_pic.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
								int width = holder.ticket_pic.getWidth();
								int height = holder.ticket_pic.getHeight();
								AsyncImageLoader.AsyncSetImage(
										holder.ticket_pic, url, width, height);
							}
						});

				// The cast relies on newView having set this tag to false.
				boolean layoutFinished = (Boolean) holder.ticket_pic.getTag();
				if (layoutFinished) {
					AsyncImageLoader.AsyncSetImage(holder.ticket_pic, url,
							holder.ticket_pic.getWidth(),
							holder.ticket_pic.getHeight());
				}
			} else {
				// Rows without a URL show the bundled placeholder.
				holder.ticket_pic
						.setImageResource(R.drawable.default_image_min);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final ViewHolder holder = new ViewHolder();
			// Inflated without a parent, so the root layout parameters in the row layout are not
			// applied here.
			View convertView = mInflater.inflate(R.layout.ticket_item_view,
					null);

			holder.ticket_title = (TextView) convertView
					.findViewById(R.id.ticket_title);
			holder.shop_price = (TextView) convertView
					.findViewById(R.id.shop_price);
			holder.ticket_pic = (ImageView) convertView
					.findViewById(R.id.ticket_pic);
			holder.ticket_address = (TextView) convertView
					.findViewById(R.id.ticket_address);

			// Starts the laid-out flag as false for bindView to read.
			holder.ticket_pic.setTag(false);
			convertView.setTag(holder);

			return convertView;
		}
	}

	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	private static class ViewHolder {
		TextView ticket_title;
		TextView shop_price;
		ImageView ticket_pic;
		TextView ticket_address;
	}

	/** 在线程池中把数据写入本地数据库 */
	private final class UpdateDatabaseWorker implements Runnable {
		/**
		 * The parsed page this worker hands to checkUpdateDatabase on a pool thread, off the main
		 * thread.
		 */
		private ArrayList<Object> objList;

		public UpdateDatabaseWorker(ArrayList<Object> objList) {
			this.objList = objList;
		}

		@Override
		public void run() {
			checkUpdateDatabase(objList);
		}

	}

	// 加载完Cursor后（主线程），进行更新
	private Handler handler = new Handler() {
		// Created in a field initializer while the activity is built on the main thread, so it is
		// bound to that thread and exists before onCreate starts the loaders.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_ADAPTER_CURSOR_CHANGE:
				// The loader's cursor replaces the old one, which changeCursor closes.
				Cursor c = (Cursor) msg.obj;
				mAdapter.changeCursor(c);
				break;
			case MSG_BEGIN_TO_LOAD_FROM_SERVER:
				// Without an available network the server load is skipped and the local list stays
				// as loaded.
				if (CheckNetWorkUtil.netWorkIsAvailable(TicketMainActivity.this)) {

					// Marks the local table to be wiped by the first non-empty reply, then sends
					// the first batch of pages.
					bDatabaseNeedClean = true;
					bulkGetResourceFromServer(BULK_GET_RESOURCE_STEP);

					if (mLoadingDialog != null) {
						if (!mLoadingDialog.isShowing()) {
							mLoadingDialog.show();
						}
					}
				}
				break;
			case MSG_DATABASE_CHANGED:
				onDatabaseChanged();
				break;
			default:
				break;

			}
		}
	};

	private View.OnClickListener mLabelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Records the label text and switches to TAB_LABEL, for which neither goSearch nor
			// onDatabaseChanged reloads anything, then closes the menu if it is open.
			mCurLabel = ((TextView) v).getText().toString();
			mSelectedTab = TAB_LABEL;
			if (menu.isMenuShowing()) {
				menu.showContent(false);
			}
		}
	};

	/** 启动本地 数据库查找线程 */
	private final class MyCursorLoader implements Runnable {

		/**
		 * Query kinds; any other value runs no query and posts nothing.
		 */
		private static final int SELECT_BY_POPULARITY = 1;
		private static final int SELECT_BY_PRICE = 2;
		private final LocalResourceListDatabase db;
		private final Handler handler;
		/**
		 * Category argument handed to both queries; every caller here passes 1.
		 */
		private final int catId;
		private final boolean isDesc;
		private final int type;

		/**
		 * @param context
		 *            上下文
		 * @param dbAdapter
		 *            本地资源数据库
		 * @param handler
		 *            handler更新UI线程
		 * @param catId
		 *            CatId
		 * @param isDesc
		 *            是否倒序
		 * @param type
		 *            根据popularity或者根据price查询
		 */
		public MyCursorLoader(Context context, LocalResourceListDatabase dbAdapter,
				Handler handler, int catId, boolean isDesc, int type) {
			this.db = dbAdapter;
			this.handler = handler;
			this.catId = catId;
			this.isDesc = isDesc;
			this.type = type;
		}

		/**
		 * Queries on the loader's own thread and hands the cursor to the main thread; a null
		 * cursor posts nothing, so the adapter keeps its current one.
		 */
		public void run() {
			Cursor c = null;

			if (type == SELECT_BY_POPULARITY) {
				c = db.selectAllByPopularity(catId, isDesc);
			} else if (type == SELECT_BY_PRICE) {
				c = db.selectAllByPrice(catId, isDesc);
			}

			if (c != null) {
				Message msg = handler.obtainMessage(MSG_ADAPTER_CURSOR_CHANGE);
				msg.obj = c;
				msg.sendToTarget();
			}
		}
	}

	/** 等待Cursor加载完成后，开始从服务器加载数据 */
	private final class LoadFromServer implements Runnable {

		private Thread preTask;

		public LoadFromServer(Thread preTask) {
			this.preTask = preTask;
		}

		public void run() {

			// Waits for the first cursor query. That thread posts its cursor before it ends, so
			// the cursor message is queued ahead of the begin-load message. An interrupt is logged
			// and the load starts anyway.
			if (preTask != null) {
				if (preTask.isAlive()) {
					try {
						preTask.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			handler.obtainMessage(MSG_BEGIN_TO_LOAD_FROM_SERVER).sendToTarget();
		}

	}

	/**
	 * Built with handler, so onChange is delivered on the main thread.
	 */
	private final class DataObserver extends ContentObserver {

		private Handler handler;

		public DataObserver(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			// Removing a pending reload first collapses a burst of change notifications, such as
			// those from several pool writes, into one requery.
			handler.removeMessages(MSG_DATABASE_CHANGED);
			handler.obtainMessage(MSG_DATABASE_CHANGED).sendToTarget();
		}
	}

	/**
	 * Requests pages mCurrentPageNumber up to mCurrentPageNumber + step - 1 and passes each page
	 * number as its callback data. It then advances the page cursor by step, for example from 1
	 * to 5; the issued count grows by one for each request sent.
	 */
	private void bulkGetResourceFromServer(int step) {
		for (int i = mCurrentPageNumber; i < mCurrentPageNumber + step; i++) {
			getResourceFromServerWithCallbackData(i, REQUEST_RESOURCE_LIST, i);
		}

		// The three-argument callback reads mCurrentPageNumber - 1 as the last page of the latest
		// batch, which holds only after this advance.
		mCurrentPageNumber += step;
	}

}
