/*
 * Shows a list of route products from a local database and keeps that list in step with a paged
 * web service. On create, one thread reads the cached rows for category 2 and hands the cursor to
 * the UI handler. A second thread waits for the first, then asks the handler to request pages in
 * batches of seven, each tagged with its page number. Replies are parsed and written to the
 * database on a shared pool, and a content observer on the database URI reloads the cursor after
 * each change. Search filters only the local table, and tapping a row fetches that product's
 * details and opens the detail screen.
 */
package cn.solderix.android.bjly.activity.route;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Paint;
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
import cn.solderix.android.bjly.database.LocalProductListDatabase;
import cn.solderix.android.bjly.model.Product;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.ProductInfo;
import cn.solderix.android.bjly.net.utils.CheckNetWorkUtil;
import cn.solderix.android.bjly.protocol.xml.ProductInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.ProductXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 路线列表页面
 */
public class RouteMainActivity extends BaseListActivity implements View.OnClickListener {
	private static final String TAG = "RouteMainActivity";
	/**
	 * 全局字段
	 */
	private static ExecutorService mThreadPoll = Executors.newFixedThreadPool(4);

	private DataObserver mContentObserver;
	/**
	 * Set from the paging flag of each product-list reply, so with parallel bulk replies it holds
	 * whatever the most recent reply said.
	 */
	private boolean isHasNextPage = false;
	/**
	 * Next page to request. In bulk mode it is advanced by a whole step before any reply arrives,
	 * so mCurrentPageNumber - 1 is the last page of the batch in flight.
	 */
	private int mCurrentPageNumber = 1;

	private View editContainer;
	private TextView searchButton;
	private EditText mEditTextView;
	private View mEmptyView;
	private ListView mListView;
	private RouteAdapter mAdapter;

	/**
	 * Null when initViews builds the adapter; later replaced by search results or the popularity
	 * query.
	 */
	Cursor cursor;
	LocalProductListDatabase db;

	/**
	 * Request ids passed to startWebServiceRequest and switched on in the callbacks;
	 * REQUEST_PRODUCT_LIST is used both by the sequential path (two-argument callback) and the
	 * bulk path (three-argument callback).
	 */
	private static final int REQUEST_PRODUCT_LIST = 10;
	private static final int REQUEST_PRODUCT_INFO = 11;
	private static final int REQUEST_PRODUCT_LIST_NEW = 12;

	private static final int MSG_ADAPTER_CURSOR_CHANGE = 100;
	private static final int MSG_BEGIN_TO_LOAD_FROM_SERVER = 101;
	private static final int MSG_DATABASE_CHANGED = 102;

	private CustomLoadingDialog mLoadingDialog;
	/**
	 * Collects every product received on the REQUEST_PRODUCT_LIST_NEW path, so rows no longer
	 * returned by the server can be found and deleted once the last page arrives.
	 */
	private ArrayList<Object> mObjectList = new ArrayList<Object>();
	/**
	 * Set when a bulk load starts, so the first successful non-empty reply empties the table
	 * before its rows are inserted; it is cleared right after, so later replies only add rows.
	 */
	private boolean bDatabaseNeedClean = false;

	private static final int BULK_GET_PRODUCT_STEP = 7;

	/**
	 * Counts requests actually sent, while bulkRequestBackCount counts bulk replies; when they
	 * match, the loading dialog is closed.
	 */
	private int bulkRequestCount = 0;
	private int bulkRequestBackCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_main_layout);
		db = LocalProductListDatabase.getInstance(this);
		initViews();
		// 加载本地数据库数据
		Thread t = new Thread(new MyCursorLoader(this, db, handler, 2));
		t.start();
		// 从网络加载
		new Thread(new LoadFromServer(t)).start();

		// When the activity is hosted inside a parent, the dialog uses the parent as its context.
		mLoadingDialog = new CustomLoadingDialog(getParent() != null ? getParent() : this, "", false);
		mContentObserver = new DataObserver(handler);
		// With notifyForDescendants true, changes to any URI under the database URI reach
		// DataObserver, which posts a reload.
		getContentResolver().registerContentObserver(Uri.parse(LocalProductListDatabase.URI), true, mContentObserver);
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
		// Unregistering first stops database changes from posting reload messages to this activity
		// once it is being destroyed.
		getContentResolver().unregisterContentObserver(mContentObserver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			String key = mEditTextView.getText().toString();
			// An empty key only shows a prompt and leaves ret false, so the search key is reported
			// as not handled.
			if (key.length() > 0) {
				goSearch(key, 2);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// HIDE
				imm.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);
				ret = true;
			} else {
				Toast.makeText(getParent() != null ? getParent() : RouteMainActivity.this, this.getResources().getString(R.string.tour_travel_ts), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	private void initViews() {
		searchButton = (TextView) findViewById(R.id.search_button);
		searchButton.setOnClickListener(this);

		findViewById(R.id.title_right_button);

		mEditTextView = (EditText) findViewById(R.id.search_edit);
		// The keyboard's search action behaves like the search key and search button: non-empty
		// text searches category 2 locally and hides the keyboard.
		mEditTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					String key = mEditTextView.getText().toString();
					if (key.length() > 0) {
						goSearch(key, 2);
						InputMethodManager imm = (InputMethodManager) RouteMainActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// HIDE
						imm.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);
						ret = true;
					} else
						Toast.makeText(getParent() != null ? getParent() : RouteMainActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				return ret;
			}
		});
		// Hides the hint while the field has focus by keeping the hint text in the view's tag and
		// restoring it from the tag when focus leaves.
		mEditTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if (hasFocus) {
					String strHint = et.getHint().toString();
					et.setTag(strHint);
					et.setHint("");
				} else {
					et.setHint((String) et.getTag());
				}
			}
		});
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setDivider(this.getResources().getDrawable(R.drawable.line_seperator));
		// The adapter starts without a cursor; MyCursorLoader swaps in the real one through
		// MSG_ADAPTER_CURSOR_CHANGE.
		mAdapter = new RouteAdapter(this, cursor);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter returns its cursor moved to the tapped row. The serial number is
				// sent as a product-info request, and the reply opens RouteDetailActivity.
				Cursor c = (Cursor) mAdapter.getItem(position);
				if (c != null) {
					String productSn = c.getString(c.getColumnIndex("serialNumber"));
					getProductInfoFromServer(productSn, false);
				}
			}
		});
		mEmptyView = findViewById(R.id.empty_view);
		mListView.setTag(mEmptyView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_right:
			editContainer.setVisibility(View.VISIBLE);
			mEditTextView.requestFocus();
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			// DISPLAY
			imm.showSoftInput(mEditTextView, 1); // InputMethodManager.SHOW_IMPLICIT
			break;
		case R.id.title_left_button: // 返回按钮
			finish();
			break;
		case R.id.title_right_button: // 抽屉按钮 ，弹出侧滑菜单栏
			menu.showMenu();
			break;
		case R.id.search_button:
			String key = mEditTextView.getText().toString();
			if (!TextUtils.isEmpty(key)) {
				goSearch(key, 2);
				InputMethodManager imm1 = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				// HIDE
				imm1.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);
			} else {
				Toast.makeText(getParent() != null ? getParent() : RouteMainActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 搜索
	 * 
	 * @param key
	 * @param catId
	 */
	public void goSearch(String key, int catId) {
		// Queries only the local table, with no network call. A null cursor switches to the empty
		// view, and changeCursor closes the adapter's previous cursor.
		cursor = db.serchRecord(key, catId);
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

	/**
	 * Bulk variant. The callback data routes the reply to the three-argument callback, and only
	 * requests actually sent are counted, so the dialog can close when every one has replied.
	 */
	private void getProductsFromServerWithCallbackData(int pageNumber, int requestId, Object callbackData) {
		// Without a network no request is sent and no callback arrives, so that page is not
		// counted in bulkRequestCount.
		if (CheckNetWorkUtil.checkNetWork(this)) {
			String urlRoute = "http://api.tours.example/api/";
			String method = "productList";
			String wsdl = "http://api.tours.example/api/tourServer.php?wsdl";
			// The timestamp is in seconds. The signed text joins a fixed prefix, this timestamp
			// and the page number before createSign, and the header carries the same timestamp.
			String timeStemp = String.valueOf(System.currentTimeMillis() / 1000);
			XmlHeader header = new XmlHeader();
			header.setPartnerCode("YOUR_PARTNER_CODE");
			header.setProxyId("android_sign");
			header.setTimeStamp(timeStemp);
			String sign = "YOUR_SIGN_SECRET" + timeStemp + pageNumber;
			sign = XmlRequestUtil.createSign(sign);
			String xmlHeaderStr = XmlRequestUtil.buildXmlHeader(header, sign);
			String requestProduct = XmlRequestUtil.buildRequetProductListXml(pageNumber);
			String xml = XmlRequestUtil.buildRequestXml(xmlHeaderStr, requestProduct);
			bulkRequestCount++;
			startWebServiceRequest(urlRoute, method, wsdl, xml, false, requestId, callbackData);
		}
	}

	/**
	 * Sequential variant used to walk the following pages one at a time. It does no network check
	 * and no counting, and its replies reach the two-argument callback.
	 */
	private void getProductFromServer(int pageNumber, boolean showDialog, int requestId) {

		String urlRoute = "http://api.tours.example/api/";
		String method = "productList";
		String wsdl = "http://api.tours.example/api/tourServer.php?wsdl";
		String timeStemp = String.valueOf(System.currentTimeMillis() / 1000);
		XmlHeader header = new XmlHeader();
		header.setPartnerCode("YOUR_PARTNER_CODE");
		header.setProxyId("android_sign");
		header.setTimeStamp(timeStemp);
		String sign = "YOUR_SIGN_SECRET" + timeStemp + pageNumber;
		sign = XmlRequestUtil.createSign(sign);
		String xmlHeaderStr = XmlRequestUtil.buildXmlHeader(header, sign);
		String requestProduct = XmlRequestUtil.buildRequetProductListXml(pageNumber);
		String xml = XmlRequestUtil.buildRequestXml(xmlHeaderStr, requestProduct);
		startWebServiceRequest(urlRoute, method, wsdl, xml, showDialog, requestId);
	}

	private void getProductInfoFromServer(String productSn, boolean showDialog) {
		String urlRoute = "http://api.tours.example/api/";
		String method = "productInfo";
		String wsdl = "http://api.tours.example/api/tourServer.php?wsdl";
		String timeStemp = String.valueOf(System.currentTimeMillis() / 1000);
		XmlHeader header = new XmlHeader();
		header.setPartnerCode("YOUR_PARTNER_CODE");
		header.setProxyId("android_sign");
		header.setTimeStamp(timeStemp);
		// Signs the serial number in place of the page number.
		String sign = "YOUR_SIGN_SECRET" + timeStemp + productSn;
		sign = XmlRequestUtil.createSign(sign);
		String xmlHeaderStr = XmlRequestUtil.buildXmlHeader(header, sign);
		String requestProduct = XmlRequestUtil.buildRequetProductInfoXml(productSn);
		String xml = XmlRequestUtil.buildRequestXml(xmlHeaderStr, requestProduct);
		startWebServiceRequest(urlRoute, method, wsdl, xml, showDialog, REQUEST_PRODUCT_INFO);
	}

	/**
	 * Turns each element into one ContentValues row and inserts them all in one bulkInsert. Every
	 * element must be a Product or the cast throws, and an empty list yields a zero-length array.
	 * It runs on a pool thread from UpdateDatabaseWorker and on the UI thread from the
	 * two-argument callback.
	 */
	public void checkDatabase(ArrayList<Object> objList) {
		int objCount = objList.size();
		Product product;
		ContentValues[] values = new ContentValues[objCount];
		for (int i = 0; i < objCount; i++) {
			product = (Product) objList.get(i);
			values[i] = new ContentValues();
			ContentValues cv = values[i];
			cv.put("serialNumber", product.productSn);
			cv.put("name", product.productName);
			cv.put("catId", product.catId);
			cv.put("salesPrice", product.salesPrice);
			cv.put("retailPrice", product.retailPrice);
			cv.put("picUrl", product.picUrl);
			cv.put("timeStamp", product.timeStamp);
			cv.put("popularity", product.popularity);
		}
		db.bulkInsert(values);
	}

	@Override
	public void onWebServiceCallback(String result, int requestId) {
		XmlParser xmlParser;
		XmlResult xmlResult;
		ArrayList<Object> objList;

		switch (requestId) {
		// Sequential paging stores each successful non-empty page and requests the next until the
		// server reports no more pages. The list is then rebuilt from the popularity query on
		// local_product for category 2. An empty page ends the chain without that rebuild.
		case REQUEST_PRODUCT_LIST:
			xmlParser = new ProductXmlParser();
			xmlParser.parse(result);
			xmlResult = xmlParser.getResult();
			isHasNextPage = ((ProductXmlParser) xmlParser).getIsPage();
			if (xmlResult.isSuccess) {
				objList = xmlParser.getData();
				if (objList != null && objList.size() > 0) {
					checkDatabase(objList);

					if (isHasNextPage) {
						mCurrentPageNumber++;
						getProductFromServer(mCurrentPageNumber, false, REQUEST_PRODUCT_LIST);
					} else if (!isHasNextPage) {
						cursor = db.selectAllByPopularity("local_product", 2);
						if (cursor != null) {
							mAdapter = new RouteAdapter(this, cursor);
							mListView.setAdapter(mAdapter);
							mAdapter.changeCursor(cursor);
						}
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_PRODUCT_INFO:
			xmlParser = new ProductInfoXmlParser();
			xmlParser.parse(result);
			xmlResult = xmlParser.getResult();
			if (xmlResult.isSuccess) {
				objList = xmlParser.getData();
				if (objList != null && objList.size() > 0) {
					ProductInfo info = (ProductInfo) objList.get(0);
					Intent i = new Intent(this, RouteDetailActivity.class);
					i.putExtra("ProductInfo", info);
					startActivity(i);
				}
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
			}
			break;
		// Like REQUEST_PRODUCT_LIST, but it also collects every product so that rows missing from
		// the server can be removed after the last page.
		case REQUEST_PRODUCT_LIST_NEW:
			xmlParser = new ProductXmlParser();
			xmlParser.parse(result);
			xmlResult = xmlParser.getResult();
			isHasNextPage = ((ProductXmlParser) xmlParser).getIsPage();
			if (xmlResult.isSuccess) {
				objList = xmlParser.getData();
				if (objList != null && objList.size() > 0) {
					mObjectList.addAll(objList);
					checkDatabase(objList);

					if (isHasNextPage) {
						mCurrentPageNumber++;
						getProductFromServer(mCurrentPageNumber, false, REQUEST_PRODUCT_LIST_NEW);
					} else if (!isHasNextPage) {
						int listCount = mObjectList.size();

						Cursor mCursor = db.selectAllSerialName("local_product");
						int cursorCount = mCursor.getCount();
						// Pruning runs only when the counts differ. For example, with 40 products
						// received and 42 rows stored, each of the 42 serial numbers is looked up
						// in mObjectList and the two not found are deleted.
						if (listCount != cursorCount) {
							mCursor.moveToFirst();
							while (!mCursor.isAfterLast()) {
								String dbProductSn = mCursor.getString(mCursor.getColumnIndex("serialNumber"));
								if (!isProductSnExist(mObjectList, dbProductSn)) {
									db.deleteRecord(dbProductSn);
								}
								mCursor.moveToNext();
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onWebServiceCallback(String result, int requestCode, Object callbackData) {
		// Every bulk request passes its page number as an Integer, which this unboxes.
		int arg = (Integer) callbackData;

		XmlParser xmlParser;
		XmlResult xmlResult;
		ArrayList<Object> objList;
		switch (requestCode) {
		case REQUEST_PRODUCT_LIST:
			bulkRequestBackCount++;
			xmlParser = new ProductXmlParser();
			xmlParser.parse(result);
			xmlResult = xmlParser.getResult();
			isHasNextPage = ((ProductXmlParser) xmlParser).getIsPage();

			// Only the reply for the last page of the batch starts the next batch, and only if
			// that reply reports more pages. For example, batch 1 to 7 leaves mCurrentPageNumber
			// at 8, and page 7's reply then sends pages 8 to 14.
			if (arg == mCurrentPageNumber - 1 && isHasNextPage) {
				bulkGetProductsFromServer(BULK_GET_PRODUCT_STEP);
			}

			// Once every sent request has replied while the dialog is showing, the dialog closes
			// and one reload is forced; removeMessages keeps a pending reload from running twice.
			if (bulkRequestBackCount == bulkRequestCount && mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
				handler.removeMessages(MSG_DATABASE_CHANGED);
				handler.obtainMessage(MSG_DATABASE_CHANGED).sendToTarget();
			}

			if (xmlResult.isSuccess) {
				objList = xmlParser.getData();
				if (objList != null && objList.size() > 0) {
					// 完成数据库插入操作
					if (bDatabaseNeedClean) {
						db.deleteAllRecord();
						bDatabaseNeedClean = false;
					}
					// The insert runs on the pool; the resulting database change reaches
					// DataObserver, which schedules the reload.
					mThreadPoll.execute(new UpdateDatabaseWorker(objList));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Linear scan by serial number. The pruning loop calls it once per stored row, so its cost
	 * grows with rows times products.
	 */
	private boolean isProductSnExist(ArrayList<Object> mObjectList, String productSn) {
		boolean bExist = false;

		int listCount = mObjectList.size();
		for (int i = 0; i < listCount; i++) {
			Product product = (Product) mObjectList.get(i);
			if (product.productSn.equals(productSn)) {
				bExist = true;
				break;
			}
		}

		return bExist;
	}

	public void goTop(View v) {
		mListView.setSelection(0);
	}

	/**
	 * Created in a field initializer of the activity, so it is bound to the UI thread and all
	 * cursor swaps and dialog changes happen there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADAPTER_CURSOR_CHANGE:
				Cursor mCursor = (Cursor) msg.obj;
				// changeCursor closes the previously shown cursor.
				mAdapter.changeCursor(mCursor);
				break;
			case MSG_DATABASE_CHANGED:
				onDatabaseChanged();
				break;
			case MSG_BEGIN_TO_LOAD_FROM_SERVER:
				// Without a network the list keeps the cached rows and no dialog is shown.
				if (CheckNetWorkUtil.netWorkIsAvailable(RouteMainActivity.this)) {
					bDatabaseNeedClean = true;
					bulkGetProductsFromServer(BULK_GET_PRODUCT_STEP);
					if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
						mLoadingDialog.show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	public class RouteAdapter extends CursorAdapter {
		private LayoutInflater mInflater;

		public RouteAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The holder was attached in newView, so recycled rows reuse their looked-up child
			// views.
			final ViewHolder holder = (ViewHolder) view.getTag();
			holder.ticket_title.setText(cursor.getString(cursor.getColumnIndex("name")));

			holder.shop_price.setText("￥" + cursor.getString(cursor.getColumnIndex("retailPrice")));
			holder.marcket_price.setText("￥" + cursor.getString(cursor.getColumnIndex("salesPrice")));
			// Strike-through is added to the paint's existing flags.
			holder.marcket_price.getPaint().setFlags(holder.marcket_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			final String url = cursor.getString(cursor.getColumnIndex("picUrl"));
			if (StringUtil.isNotEmpty(url)) {
				// The image view's tag records whether it has been laid out. This listener waits
				// for a layout pass, marks the tag true, removes itself and then loads the image
				// at the measured size.
				ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						holder.ticket_pic.setTag(true);

						// have to remove it so it won't conflict with new row.
						ViewTreeObserver vto = holder.ticket_pic.getViewTreeObserver();
						vto.removeGlobalOnLayoutListener(this);

						int w = holder.ticket_pic.getWidth();
						int h = holder.ticket_pic.getHeight();

						AsyncImageLoader.AsyncSetImage(holder.ticket_pic, url, w, h);
					}
				};

				ViewTreeObserver vto1 = holder.ticket_pic.getViewTreeObserver();
				vto1.addOnGlobalLayoutListener(listener);

				// newView sets the tag to false, so unboxing does not meet null for rows this
				// adapter created.
				Boolean finishedLayout = (Boolean) holder.ticket_pic.getTag();

				// While the tag is still false, the image is also requested straight away with the
				// view's current size.
				if (finishedLayout == false) {
					AsyncImageLoader.AsyncSetImage(holder.ticket_pic, url, holder.ticket_pic.getWidth(), holder.ticket_pic.getHeight());
				}
			} else {
				holder.ticket_pic.setImageResource(R.drawable.default_image_min);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final ViewHolder holder = new ViewHolder();
			View view = null;
			view = mInflater.inflate(R.layout.route_item_view, null);
			holder.ticket_title = (TextView) view.findViewById(R.id.ticket_title);
			holder.shop_price = (TextView) view.findViewById(R.id.shop_price);
			holder.marcket_price = (TextView) view.findViewById(R.id.marcket_price);
			holder.ticket_pic = (ImageView) view.findViewById(R.id.ticket_pic);
			// False marks the image view as not yet laid out; bindView reads this flag.
			holder.ticket_pic.setTag(false);
			view.setTag(holder);
			return view;
		}
	}

	private static class ViewHolder {
		TextView ticket_title;
		TextView shop_price;
		TextView marcket_price;
		ImageView ticket_pic;
	}

	/**
	 * Runs the popularity query off the UI thread and passes the cursor to the handler, which
	 * installs it in the adapter; a null result posts nothing.
	 */
	private final class MyCursorLoader implements Runnable {
		private final LocalProductListDatabase db;
		private final Handler handler;
		private final int catId;

		public MyCursorLoader(Context context, LocalProductListDatabase db, Handler handler, int catId) {
			this.db = db;
			this.handler = handler;
			this.catId = catId;
		}

		public void run() {
			Cursor allCursor = db.selectAllByPopularity(catId);
			if (allCursor != null) {
				Message msg = handler.obtainMessage(MSG_ADAPTER_CURSOR_CHANGE);
				msg.obj = allCursor;
				msg.sendToTarget();
			}
		}
	}

	/**
	 * Keeps the reply's list and inserts it on a pool thread when run.
	 */
	private final class UpdateDatabaseWorker implements Runnable {
		private ArrayList<Object> objList;

		public UpdateDatabaseWorker(ArrayList<Object> objList) {
			this.objList = objList;
		}

		public void run() {
			checkDatabase(objList);
		}
	}

	/**
	 * 数据库加载完毕后，启动网络加载
	 * 
	 */
	private final class LoadFromServer implements Runnable {
		private Thread preTask;

		public LoadFromServer(Thread preTask) {
			this.preTask = preTask;
		}

		public void run() {
			try {
				// Joins only if the loader is still running. An interrupt is printed and the
				// server load is still requested.
				if (preTask != null && preTask.isAlive()) {
					preTask.join();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.obtainMessage(MSG_BEGIN_TO_LOAD_FROM_SERVER).sendToTarget();
		}
	}

	/**
	 * Callbacks are delivered through the given handler. Each change removes any pending reload
	 * and posts one, so a burst of inserts collapses into few reloads.
	 */
	private final class DataObserver extends ContentObserver {
		private Handler handler;

		public DataObserver(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			handler.removeMessages(MSG_DATABASE_CHANGED);
			handler.obtainMessage(MSG_DATABASE_CHANGED).sendToTarget();
		}
	}

	private void onDatabaseChanged() {
		// Each change starts a fresh thread that queries category 2 again and posts the new cursor
		// to the handler.
		new Thread(new MyCursorLoader(this, db, handler, 2)).start();
	}

	/**
	 * Requests pages mCurrentPageNumber through mCurrentPageNumber + step - 1 in parallel, each
	 * tagged with its own page number as callback data. Then it advances the cursor and the
	 * expected-reply count. Example: from page 1 with step 7, pages 1 to 7 go out,
	 * mCurrentPageNumber becomes 8 and bulkRequestCount grows by one for each request sent.
	 */
	private void bulkGetProductsFromServer(int step) {
		// The loop bound stays fixed because mCurrentPageNumber changes only after the loop. Pages
		// skipped for lack of network are still passed over by that advance.
		for (int i = mCurrentPageNumber; i < mCurrentPageNumber + step; i++) {
			getProductsFromServerWithCallbackData(i, REQUEST_PRODUCT_LIST, i);
		}
		mCurrentPageNumber += step;
	}
}
