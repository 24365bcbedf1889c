/*
 * Shows products of category 2 from a local database, refreshes them from a SOAP service page by
 * page, and opens a detail screen for a tapped row. When the view is created, one thread queries
 * the database and posts the cursor to the main-thread handler. A second thread waits for the
 * first, then asks the handler to start fetching pages in batches of seven. Each page reply may
 * start the next batch and hands its products to a shared pool that inserts them and asks the
 * handler to re-query. Searching swaps the adapter's cursor, and tapping a row fetches that
 * product's info and starts RouteDetailActivity with it.
 */
package cn.solderix.android.bjly.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.main.HomeActivity;
import cn.solderix.android.bjly.activity.route.RouteDetailActivity;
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

public class OneDayFragment extends BaseFragment implements OnClickListener {
	private static final String TAG = "OneDayFragment";
	/**
	 * Static, so every instance shares the same four threads; inserts for different pages can run
	 * at the same time and finish in any order.
	 */
	private static ExecutorService mThreadPoll = Executors.newFixedThreadPool(4);
	
	/**
	 * Request codes are handed to startWebServiceRequest and come back to the onWebServiceCallback
	 * overloads, which use them to pick a parser.
	 */
	private static final int REQUEST_PRODUCT_LIST = 10;
	private static final int REQUEST_PRODUCT_INFO = 11;
	
	/**
	 * Message codes for the handler below, so cursor swaps and dialog changes all happen on the
	 * main thread.
	 */
	private static final int MSG_ADAPTER_CURSOR_CHANGE = 100;
	private static final int MSG_BEGIN_TO_LOAD_FROM_SERVER = 101;
	private static final int MSG_DATABASE_CHANGED = 102;
	private LocalProductListDatabase database;

	private HomeActivity mActivity;
	private LinearLayout mActionBarLeftLayout;
	private TextView mActionBarButton;
	private TextView actionBarTitleView;

	private EditText mContentTextView;
	private ImageButton mSearchButton;

	private OneDayAdapter mAdapter;
	private ListView mListView;
	private View rootView;
	private Cursor cursor;
	/**
	 * Overwritten by every page reply with that page's next-page flag.
	 */
	private boolean isHasNextPage = false;
	/**
	 * Next page not yet requested; it starts at 1 and grows by the step after each batch, so
	 * mCurrentPageNumber - 1 is always the last page of the latest batch.
	 */
	private int mCurrentPageNumber = 1;
	private CustomLoadingDialog mLoadingDialog;
	private ArrayList<Object> mObjectList = new ArrayList<Object>();
	/**
	 * Set when a fresh load starts, so the first successful non-empty page reply deletes the old
	 * rows before anything new is inserted.
	 */
	private boolean bDatabaseNeedClean = false;
	/**
	 * Requests sent and replies received; when the two match, no page is still pending and the
	 * list is reloaded.
	 */
	private int bulkRequestCount = 0;
	private int bulkRequestBackCount = 0;
	private static final int BULK_GET_PRODUCT_STEP = 7;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		database = LocalProductListDatabase.getInstance(getActivity());
		mLoadingDialog = new CustomLoadingDialog(getActivity(), "", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.oneday_fragment_layout, container,
				false);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		// CursorAdapter.changeCursor closes the old cursor, so passing null releases the one still
		// held.
		if (null != mAdapter) {
			mAdapter.changeCursor(null);
		}
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a HomeActivity.
		mActivity = (HomeActivity) activity;
	}

	private void initView() {

		rootView.findViewById(R.id.action_bar_right_image).setVisibility(
				View.INVISIBLE);
		mActionBarLeftLayout = (LinearLayout) rootView
				.findViewById(R.id.action_bar_left);
		mActionBarLeftLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.showMenu();
			}
		});

		mActionBarButton = (TextView) rootView
				.findViewById(R.id.action_bar_button);
		mActionBarButton.setVisibility(View.GONE);
		actionBarTitleView = (TextView) rootView
				.findViewById(R.id.action_bar_title);
		actionBarTitleView.setText(this.getResources().getString(
				R.string.one_day_fragment_title));

		mContentTextView = (EditText) rootView.findViewById(R.id.searchEdit);
		mContentTextView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean bResult = false;
						// Only the search action is handled; returning true consumes it, while an
						// empty keyword shows a toast and leaves the action unconsumed.
						switch (actionId) {
						case EditorInfo.IME_ACTION_SEARCH:
							String keyWord = mContentTextView.getText()
									.toString();
							if (keyWord.length() > 0) {
								goSearch(keyWord, 2);
								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										mContentTextView.getWindowToken(), 0);
								bResult = true;
							} else {
								showToast(OneDayFragment.this.getResources()
										.getString(
												R.string.one_day_fragment_please_input_keyword));
							}
							break;

						default:
							break;
						}
						return bResult;
					}
				});
		// The hint is hidden while the field has focus and kept in the view's tag so it can be
		// restored on blur; a blur before any focus finds no tag and leaves the hint alone.
		mContentTextView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText) v;
				if (hasFocus) {
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				} else if (null != textView.getTag()) {
					textView.setHint((String) textView.getTag());
				}
			}
		});
		mSearchButton = (ImageButton) rootView.findViewById(R.id.searchButton);
		mSearchButton.setOnClickListener(this);

		mListView = (ListView) rootView
				.findViewById(R.id.oneDayProductListView);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// CursorAdapter.getItem returns the cursor moved to that position, so serialNumber
				// is read from the tapped row.
				Cursor infoCursor = (Cursor) mAdapter.getItem(position);
				if (null != infoCursor) {
					if (null != mLoadingDialog & !mLoadingDialog.isShowing()) {
						mLoadingDialog.show();
					}
					getProductInfoFromServer(
							infoCursor.getString(infoCursor
									.getColumnIndex("serialNumber")), false);
				}
			}
		});
		// Until goSearch has run, cursor is null here, so the list stays empty until
		// MyCursorLoader's message supplies one.
		mAdapter = new OneDayAdapter(getActivity(),cursor);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		// LoadFromServer joins this thread before posting, so the local cursor message is queued
		// ahead of the load-from-server message and the handler processes them in that order.
		Thread firstLoadCursorThread = new Thread(new MyCursorLoader(getActivity(),database,handler,2));
		firstLoadCursorThread.start();
		new Thread(new LoadFromServer(firstLoadCursorThread)).start();

	}

	public void goSearch(String keyword ,int catId) {
		// A null cursor means no result and triggers a toast; otherwise the new cursor replaces
		// and closes the previous one.
		cursor = database.serchRecord(keyword, catId);
		if(null!= cursor){
			mAdapter.changeCursor(cursor);
			mListView.setAdapter(mAdapter);
		}else{
			showToast(this.getResources().getString(R.string.one_day_fragment_search_no_result));
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			mActivity.showMenu();
			break;
		case R.id.searchButton:
			String keyWord = mContentTextView.getText().toString();
			if (!TextUtils.isEmpty(keyWord)) {
				goSearch(keyWord, 2);
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mContentTextView.getWindowToken(),
						0);
			} else {
				showToast(OneDayFragment.this
						.getResources()
						.getString(R.string.one_day_fragment_please_input_keyword));
			}
			break;
		default:
			break;
		}
	}
	private void getProductsFromServerWithCallbackData(int pageNumber,
			int requestCode, Object callbackData) {
		// When offline, nothing is sent and bulkRequestCount is not raised, so the sent and
		// received counts can still meet.
		if (CheckNetWorkUtil.checkNetWork(getActivity())) {
			// Seconds since the epoch; the signed text joins fixed strings, this timestamp and the
			// page number, so it differs for each page and each second.
			String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
			XmlHeader xmlHeader = new XmlHeader();
			xmlHeader.setPartnerCode("9000");
			xmlHeader.setProxyId("android_sign");
			xmlHeader.setTimeStamp(timestamp);
			String signed = XmlRequestUtil.createSign("YOUR_API_KEY"
					+ "updateproduct" + "YOUR_PARTNER_SECRET" + timestamp
					+ pageNumber);
			String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signed);

			String body = XmlRequestUtil.buildRequetProductListXml(pageNumber);
			String requestXml = XmlRequestUtil.buildRequestXml(header, body);
			// Counted before sending, so a reply can never be compared against a count that has
			// not yet been raised.
			bulkRequestCount++;
			startWebServiceRequest(
					"http://travel.example/api/",
					"productList",
					"http://travel.example/api/service.php?wsdl",
					requestXml, false, requestCode, callbackData);
		}
	}

	/**
	 * 从SOAP接口获取产品详情，点击列表项时调用
	 */
	private void getProductInfoFromServer(String productSn, boolean isShowDialog) {
		// Offline, no request is made and the dialog shown by the row tap is dismissed here
		// instead.
		if (CheckNetWorkUtil.checkNetWork(getActivity())) {
			String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
			XmlHeader xmlHeader = new XmlHeader();
			xmlHeader.setPartnerCode("9000");
			xmlHeader.setProxyId("android_sign");
			xmlHeader.setTimeStamp(timestamp);
			String signed = XmlRequestUtil.createSign("YOUR_API_KEY"
					+ "updateproduct" + "YOUR_PARTNER_SECRET" + timestamp
					+ productSn);
			String header = XmlRequestUtil.buildXmlHeader(xmlHeader, signed);
			String body = XmlRequestUtil.buildRequetProductInfoXml(productSn);
			String requestXml = XmlRequestUtil.buildRequestXml(header, body);
			// No callback data is passed, so the reply arrives in the two-argument
			// onWebServiceCallback.
			startWebServiceRequest("http://travel.example/api/",
					"productInfo",
					"http://travel.example/api/service.php?wsdl",
					requestXml, isShowDialog, REQUEST_PRODUCT_INFO);
		} else if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

	}

	@Override
	public void onWebServiceCallback(String resultXml, int requestCode) {
		XmlParser parser = null;
		XmlResult result = null;
		switch (requestCode) {
		case REQUEST_PRODUCT_INFO:
			parser = new ProductInfoXmlParser();
			parser.parse(resultXml);
			result = parser.getResult();
			if (null != mLoadingDialog & mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			// A failed reply shows a network toast and breaks out before any navigation.
			if (!result.isSuccess) {
				Toast.makeText(getActivity().getApplicationContext(),
						getResources().getString(R.string.network_exception),
						Toast.LENGTH_SHORT).show();
				break;
			}
			ArrayList<Object> data = parser.getData();
			// Only the first parsed element is used as the product to show.
			if (null != data && data.size() > 0) {
				ProductInfo productInfo = (ProductInfo) data.get(0);

				Intent intent = new Intent(getActivity(),
						RouteDetailActivity.class);
				intent.putExtra("ProductInfo", productInfo);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onWebServiceCallback(String resultJson, int requestCode,
			Object callbackData) {
		// Every request in this class that carries callback data passes an Integer page number,
		// which is unboxed here.
		int requestPageNumber = (Integer) callbackData;
		XmlParser parser = null;
		XmlResult result = null;
		switch (requestCode) {
		case REQUEST_PRODUCT_LIST:
			bulkRequestBackCount++;
			parser = new ProductXmlParser();
			parser.parse(resultJson);
			result = parser.getResult();
			isHasNextPage = parser.getIsPage();
			// Only the reply for the last page of the latest batch can chain, and only if the
			// server reports more pages. Example: with mCurrentPageNumber 8, the reply for page 7
			// requests pages 8 to 14, while replies for pages 1 to 6 request nothing.
			if (requestPageNumber == (mCurrentPageNumber - 1) && isHasNextPage) {
				bulkGetProductsFromServer(BULK_GET_PRODUCT_STEP);
			}
			// Chaining runs first, so a last reply that starts a new batch has already raised
			// bulkRequestCount by up to seven and the dialog stays up. Removing pending reload
			// messages before queuing one keeps at most one of them waiting.
			if (bulkRequestBackCount == bulkRequestCount && null != mLoadingDialog && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
				handler.removeMessages(MSG_DATABASE_CHANGED);
				handler.obtainMessage(MSG_DATABASE_CHANGED).sendToTarget();
			}
			if (result.isSuccess) {
				ArrayList<Object> data = parser.getData();
				if (null != data && data.size() > 0) {
					// The delete runs on the main thread before the worker is queued, so rows from
					// this fresh load are not deleted afterwards.
					if (bDatabaseNeedClean) {
						database.deleteAllRecord();
						bDatabaseNeedClean = false;
					}
					// The insert runs after the refresh above may already have been queued, so
					// the worker queues another refresh once its rows are in.
					mThreadPoll.execute(new UpdateDatabaseWorker(data));
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Created on the thread that builds the fragment, so handleMessage runs there, and all the
	 * flag, counter and adapter changes below happen on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_ADAPTER_CURSOR_CHANGE:{
				Cursor cursor = (Cursor) msg.obj;
				// changeCursor closes the cursor it replaces.
				mAdapter.changeCursor(cursor);
				break;
			}
			case MSG_BEGIN_TO_LOAD_FROM_SERVER:{
				// The message may arrive after the fragment has been detached, so nothing is
				// fetched unless it is still added and a network is available.
				if(isAdded() && CheckNetWorkUtil.netWorkIsAvailable(getActivity())){
					bDatabaseNeedClean  = true;
					bulkGetProductsFromServer(BULK_GET_PRODUCT_STEP);
					if(null!= mLoadingDialog && !mLoadingDialog.isShowing()){
						mLoadingDialog.show();
					}
				}
				break;
			}
			case MSG_DATABASE_CHANGED:{
				onDatabaseChanged();
				break;
			}
			}
		}

	};

	
	/**
	 * Binds the name, price and picUrl columns of each row to a ViewHolder created in newView.
	 */
	public class OneDayAdapter extends CursorAdapter{
		private LayoutInflater mInflater;
		public OneDayAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final ViewHolder holder = (ViewHolder) view.getTag();
			holder.routeTitleView.setText(cursor.getString(cursor.getColumnIndex("name")));
			// Both prices get a yuan sign; the market price is drawn struck through, and OR-ing
			// the flag again on rebind changes nothing.
			holder.shopPriceView.setText("￥" + cursor.getString(cursor.getColumnIndex("retailPrice")));
			holder.marketPriceView.setText("￥" + cursor.getString(cursor.getColumnIndex("salesPrice")));
			holder.marketPriceView.getPaint().setFlags(holder.marketPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			final String url = cursor.getString(cursor.getColumnIndex("picUrl"));
			if (StringUtil.isNotEmpty(url)) {
				// A listener added here loads the image at the view's measured size on the next
				// layout pass, then removes itself and marks the tag true.
				holder.routeImageView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener(){

					@Override
					public void onGlobalLayout() {
						holder.routeImageView.setTag(true);
						holder.routeImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						int width = holder.routeImageView.getWidth();
						int height = holder.routeImageView.getHeight();
						AsyncImageLoader.AsyncSetImage(holder.routeImageView, url, width, height);
					}});
				
				// While the tag is still false, the image is also requested at once with the
				// current, possibly zero, size; once it is true, only the listener loads it.
				boolean finishedLayout = (Boolean) holder.routeImageView.getTag();
				if (!finishedLayout) {
					AsyncImageLoader.AsyncSetImage(holder.routeImageView, url, holder.routeImageView.getWidth(), holder.routeImageView.getHeight());
				}
			}else{
				// Rows without a picture URL show the built-in small default image.
				holder.routeImageView.setImageResource(R.drawable.default_image_min);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			// Inflated without a parent; the list attaches the row itself.
			View convertView = mInflater.inflate(R.layout.route_fragment_list_item_layout, null);
			holder.routeImageView = (ImageView) convertView.findViewById(R.id.routeImage);
			holder.routeTitleView = (TextView) convertView.findViewById(R.id.routeTitle);
			holder.shopPriceView = (TextView) convertView.findViewById(R.id.shopPriceView);
			holder.marketPriceView = (TextView) convertView.findViewById(R.id.marketPriceView);
			// bindView casts this tag to Boolean, so it must be set before any bind; false means
			// no layout has been seen yet.
			holder.routeImageView.setTag(false);
			convertView.setTag(holder);
			return convertView;
		}
		
	}
	
	private static class ViewHolder{
		ImageView routeImageView;
		TextView routeTitleView;
		TextView shopPriceView;
		TextView marketPriceView;
	}
	
	/**
	 * Every element is cast to Product and mapped to the column names that the adapter and row
	 * click read; an empty list gives an empty array to bulkInsert. It runs on a pool thread.
	 */
	public void checkDatabase(ArrayList<Object> objList) {
		final int length = objList.size();
		Product product;
		ContentValues [] values = new ContentValues[length];
		for(int i=0; i < length;i++){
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
		database.bulkInsert(values);
	}
	
	private final class MyCursorLoader implements Runnable{
		private final LocalProductListDatabase db;
		private final Handler handler;
		private final int catId;
		public MyCursorLoader(Context context,LocalProductListDatabase dbAdapter,Handler handler, int catId){
			this.db = dbAdapter;
			this.handler = handler;
			this.catId = catId;
		}
		@Override
		public void run() {
			// The query runs off the main thread; a null cursor posts nothing and the list keeps
			// its current cursor.
			Cursor cursor = db.selectAllByPopularity(catId);
			if(null!= cursor){
				Message msg = handler.obtainMessage(MSG_ADAPTER_CURSOR_CHANGE);
				msg.obj = cursor;
				msg.sendToTarget();
			}
		}
		
	}
	
	/**
	 * 当数据库更新完毕后，把数据库查询一遍，通知LIST显示
	 */
	private void onDatabaseChanged(){
		// Each call starts a new thread, so reloads requested close together each run their own
		// query.
		new Thread(new MyCursorLoader(getActivity(), database, handler, 2)).start();
	}
	
	private final class UpdateDatabaseWorker implements Runnable{
		private ArrayList<Object> objList;
		public UpdateDatabaseWorker(ArrayList<Object> objList){
			this.objList = objList;
		}
		@Override
		public void run() {
			// The insert finishes before the reload message is sent, so the re-query sees these
			// rows.
			checkDatabase(objList);
			handler.obtainMessage(MSG_DATABASE_CHANGED).sendToTarget();
		}
		
	}
	
	private final class LoadFromServer implements Runnable{
		private Thread preTask;
		public LoadFromServer(Thread preTask){
			this.preTask = preTask;
		}
		@Override
		public void run() {
			// If interrupted, the stack trace is printed and the load-from-server message is still
			// sent.
			if(null != preTask && preTask.isAlive()){
				try {
					preTask.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			handler.obtainMessage(MSG_BEGIN_TO_LOAD_FROM_SERVER).sendToTarget();
			
		}
		
	}
	
	private void bulkGetProductsFromServer(int step) {
		// Requests pages mCurrentPageNumber to mCurrentPageNumber + step - 1, passing each page
		// number as callback data. Example: with step 7 starting at 1, pages 1 to 7 are requested,
		// then mCurrentPageNumber becomes 8 and bulkRequestCount rises by one for each request sent.
		for (int i = mCurrentPageNumber; i < (mCurrentPageNumber + step); i++) {
			getProductsFromServerWithCallbackData(i, REQUEST_PRODUCT_LIST, i);
		}
		mCurrentPageNumber += step;
	}

	@Override
	protected void showToast(String message) {
		// An empty message is replaced by a fixed built-in text; the toast is centred on screen.
		Toast toast = Toast.makeText(this.getActivity().getApplicationContext(),
				StringUtil.isEmpty(message) ? "没有找到与您搜索内容相关的信息，请重试" : message,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
