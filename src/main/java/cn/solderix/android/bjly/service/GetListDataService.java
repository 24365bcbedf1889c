/*
 * Downloads two paged lists, resources and products, from a web service in the background and
 * stores them locally. Each start command requests a page of both lists, and every reply comes
 * back through onWebServiceCallback, which hands the XML to a new parser thread for that list. The
 * parser thread appends the page to an in-memory list and starts another thread to insert its rows
 * into the matching local database. While the reply says more pages exist, it bumps the page
 * counters and requests the next page from its own message loop. The parser threads write the
 * finished flags and counters that GetListDataBinder reads for bound clients.
 */
package cn.solderix.android.bjly.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import cn.solderix.android.bjly.database.LocalProductListDatabase;
import cn.solderix.android.bjly.database.LocalResourceListDatabase;
import cn.solderix.android.bjly.model.Product;
import cn.solderix.android.bjly.model.Resource;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.net.ThreadCallBack;
import cn.solderix.android.bjly.net.WebServiceRequest;
import cn.solderix.android.bjly.protocol.xml.ProductXmlParser;
import cn.solderix.android.bjly.protocol.xml.ResourcesXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import java.util.ArrayList;

public class GetListDataService extends Service implements ThreadCallBack {
	private static final int REQUEST_RESOURCE_LIST = 10;
	private static final int REQUEST_PRODUCT_LIST = 11;
	private static final String TAG = "GetListDataService";
	private Context mContext = this;
	private boolean isResourceHasNext = false;
	/**
	 * Page counters start at 1 and the parser thread increments them together before each
	 * next-page request, so after pages 1 and 2 both read 3 while page 3 is in flight.
	 */
	private int mCurrentResourcePage = 1;
	private int mRequestResourcePage = 1;
	/**
	 * Accumulates every successfully parsed resource page in arrival order; only the resource
	 * parser threads add to it.
	 */
	private ArrayList<Object> mResourceObjectList = new ArrayList<Object>();
	/**
	 * Set once the last page has arrived, a page comes back empty, or parsing fails;
	 * GetListDataBinder reports it to clients.
	 */
	private boolean isResourceListLoadFinished = false;
	private LocalResourceListDatabase resourceListDB;
	private boolean isProductHasNext = false;
	/**
	 * Product counters follow the same rule as the resource counters: both start at 1 and move up
	 * together before each next-page request.
	 */
	private int mCurrentProductPage = 1;
	private int mRequestProductPage = 1;
	private ArrayList<Object> mProductObjectList = new ArrayList<Object>();
	private boolean isProductListLoadFinished = false;
	/**
	 * Package-visible handle to the product table, used directly by insertProductDBThread from its
	 * own thread.
	 */
	LocalProductListDatabase productListDB;

	@Override
	public IBinder onBind(Intent arg0) {
		return mGetListDataBinder;
	}

	@Override
	public void onCreate() {
		// Both database handles must exist before any reply is parsed, since the insert threads
		// use them without further checks.
		resourceListDB = LocalResourceListDatabase.getInstance(mContext);
		productListDB = LocalProductListDatabase.getInstance(mContext);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Requests the page held in each request counter: page 1 on the first start, or the latest
		// requested page if the service is started again.
		getResourceFromServer(mRequestResourcePage, false);
		getProductFromServer(mRequestProductPage, false);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	private void getResourceFromServer(int pageNumber, boolean isShowDialog) {
		// Seconds since the epoch as text, e.g. 1234567 ms becomes "1234"; the same string goes
		// into both the header and the signature so that they agree.
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000L);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timeStamp);
		// signature over proxy key, fixed request tag, timestamp and page
		String sign = XmlRequestUtil.createSign("YOUR_PROXY_KEY"
				+ "updateproduct201205251650496659000" + timeStamp + pageNumber);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
		// The page-specific body is wrapped together with the signed header into one request
		// document.
		String requestBodyXml = XmlRequestUtil.buildRequetResourceListXml(
				pageNumber, 1);
		String xml = XmlRequestUtil.buildRequestXml(header, requestBodyXml);
		// REQUEST_RESOURCE_LIST travels with the request and returns in onWebServiceCallback,
		// where it routes the reply to the resource parser.
		startWebServiceRequest("http://e.citytour.example/api/", "resourceList",
				"http://e.citytour.example/api/tourServer.php?wsdl", xml,
				isShowDialog, REQUEST_RESOURCE_LIST);
	}

	/**
	 * Builds the product request the same way as getResourceFromServer, with the same signature
	 * input, and differs only in the body, the remote method name and the request code.
	 */
	private void getProductFromServer(int pageNumber, boolean isShowDialog) {
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000L);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timeStamp);
		String sign = XmlRequestUtil.createSign("YOUR_PROXY_KEY"
				+ "updateproduct201205251650496659000" + timeStamp + pageNumber);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
		String requestBodyXml = XmlRequestUtil
				.buildRequetProductListXml(pageNumber);
		String xml = XmlRequestUtil.buildRequestXml(header, requestBodyXml);
		startWebServiceRequest("http://e.citytour.example/api/", "productList",
				"http://e.citytour.example/api/tourServer.php?wsdl", xml,
				isShowDialog, REQUEST_PRODUCT_LIST);
	}

	/**
	 * Hands the request to WebServiceRequest with this service as the callback target, so the
	 * reply arrives in onWebServiceCallback tagged with requestCode.
	 */
	protected void startWebServiceRequest(String nameSpace, String methodName,
			String url, String xml, boolean isShowDialog, int requestCode) {
		WebServiceRequest.startAsyncWebServiceRequest(this, nameSpace,
				methodName, url, xml, isShowDialog, requestCode);
	}

	/**
	 * Variant that carries extra user data; its matching three-argument callback below does
	 * nothing with it.
	 */
	protected void startWebServiceRequest(String nameSpace, String methodName,
			String url, String xml, boolean isShowDialog, int requestCode,
			Object UserData) {
		WebServiceRequest.startAsyncWebServiceRequest(this, nameSpace,
				methodName, url, xml, isShowDialog, requestCode, UserData);
	}

	/**
	 * Not used by this service, which handles replies only in onWebServiceCallback.
	 */
	@Override
	public void onCallbackFromThread(String result) {
	}

	@Override
	public void onCallbackFromThread(String result, int requestTag) {
	}

	@Override
	public void onWebServiceCallback(String data, int requestCode) {
		// Codes other than the two list codes start no parser and go straight to the loop check
		// below.
		switch (requestCode) {
		case REQUEST_RESOURCE_LIST:
			parserResourceXmlThread resourceThread = new parserResourceXmlThread(
					data);
			resourceThread
					.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
						@Override
						public void uncaughtException(Thread thread,
								Throwable ex) {
							// If the parser thread dies on an uncaught exception, the list is
							// marked finished so that clients polling the binder stop waiting for
							// it.
							isResourceListLoadFinished = true;
						}
					});
			resourceThread.start();
			break;
		case REQUEST_PRODUCT_LIST:
			parserProductXmlThread productThread = new parserProductXmlThread(
					data);
			productThread
					.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
						@Override
						public void uncaughtException(Thread thread,
								Throwable ex) {
							isProductListLoadFinished = true;
						}
					});
			productThread.start();
			break;
		}
		// 下一页由解析线程请求，其回调送达后该线程的消息循环即可结束
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Looper.myLooper().quit();
		}
	}

	@Override
	public void onWebServiceCallback(String data, int requestCode,
			Object UserData) {
	}

	public class parserResourceXmlThread extends Thread {
		private XmlParser parser;
		XmlResult result;
		private String resultXml;

		public parserResourceXmlThread(String xml) {
			this.resultXml = xml;
		}

		@Override
		public void run() {
			// Gives this thread a message loop so that a next-page request started here has a loop
			// on which its reply can be delivered.
			Looper.prepare();
			try {
				parser = new ResourcesXmlParser();
				parser.parse(resultXml);
				result = parser.getResult();
				isResourceHasNext = parser.getIsPage();
			} catch (Exception e) {
				e.printStackTrace();
				isResourceListLoadFinished = true;
				return;
			}
			if (result.isSuccess) {
				ArrayList<Object> objectList = parser.getData();
				// A null or empty page is treated as the end of the list, even when the reply
				// reports more pages.
				if (objectList != null && objectList.size() > 0) {
					mResourceObjectList.addAll(objectList);
					// Rows are written on a separate thread, so this thread can request the next
					// page without waiting for the inserts.
					insertResourceDBThread thead2 = new insertResourceDBThread(
							objectList);
					thead2.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
						@Override
						public void uncaughtException(Thread thread,
								Throwable ex) {
						}
					});
					thead2.start();
					// With more pages, e.g. after page 1, both counters move to 2 and page 2 is
					// requested; its reply later quits this thread's loop in onWebServiceCallback.
					if (isResourceHasNext) {
						mRequestResourcePage++;
						mCurrentResourcePage++;
						getResourceFromServer(mRequestResourcePage, false);
					} else if (!isResourceHasNext) {
						isResourceListLoadFinished = true;
						mResourceObjectList.size();
					}
				} else {
					isResourceListLoadFinished = true;
				}
				// 没有下一页的回调要等时，消息循环立即结束，线程随之退出
				if (isResourceListLoadFinished) {
					Looper.myLooper().quit();
				}
				// Blocks until quit is called, either just above or when the next page's reply is
				// handled, which keeps this thread alive to receive that reply.
				Looper.loop();
				super.run();
			}
		}
	}

	public class parserProductXmlThread extends Thread {
		private XmlParser parser;
		XmlResult result;
		private String resultXml;

		public parserProductXmlThread(String xml) {
			this.resultXml = xml;
		}

		@Override
		public void run() {
			Looper.prepare();
			// Same flow as the resource parser but without a try block; exceptions go to the
			// handler set in onWebServiceCallback.
			parser = new ProductXmlParser();
			parser.parse(resultXml);
			result = parser.getResult();
			isProductHasNext = parser.getIsPage();
			if (result.isSuccess) {
				ArrayList<Object> objectList = parser.getData();
				// As with resources, an empty page ends the product list regardless of the
				// has-next flag.
				if (objectList != null && objectList.size() > 0) {
					mProductObjectList.addAll(objectList);
					insertProductDBThread dbThread = new insertProductDBThread(
							objectList);
					dbThread.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
						@Override
						public void uncaughtException(Thread thread,
								Throwable ex) {
						}
					});
					dbThread.start();
					if (isProductHasNext) {
						// The counters are bumped in a different order than in the resource
						// branch, but both move from n to n+1 before page n+1 is requested.
						mCurrentProductPage++;
						mRequestProductPage++;
						getProductFromServer(mRequestProductPage, false);
					} else if (!isProductHasNext) {
						isProductListLoadFinished = true;
						mProductObjectList.size();
					}
				} else {
					isProductListLoadFinished = true;
				}
				// 没有下一页的回调要等时，消息循环立即结束，线程随之退出
				if (isProductListLoadFinished) {
					Looper.myLooper().quit();
				}
				Looper.loop();
				super.run();
			}
		}
	}

	public class insertProductDBThread extends Thread {
		private ArrayList<Object> mObjectList = new ArrayList<Object>();

		public insertProductDBThread(ArrayList<Object> objectList) {
			this.mObjectList = objectList;
		}

		@Override
		public void run() {
			Looper.prepare();
			insertData(mObjectList);
			// Quitting before loop makes loop return at once, so the thread ends right after the
			// inserts.
			Looper.myLooper().quit();
			Looper.loop();
			super.run();
		}

		private void insertData(ArrayList<Object> objectList) {
			for (int i = 0; i < objectList.size(); i++) {
				// Each element must be a Product; any other type throws ClassCastException, which
				// the empty handler set by the parser thread absorbs, so the remaining rows of
				// that page are not written.
				Product product = (Product) objectList.get(i);
				productListDB.insertRecord(product.productSn,
						product.productName, product.catId,
						product.salesPrice, product.retailPrice,
						product.picUrl, product.timeStamp,
						product.popularity);
			}
		}
	}

	public class insertResourceDBThread extends Thread {
		private ArrayList<Object> mObjectList = new ArrayList<Object>();

		public insertResourceDBThread(ArrayList<Object> objectList) {
			this.mObjectList = objectList;
		}

		@Override
		public void run() {
			Looper.prepare();
			insertData(mObjectList);
			Looper.myLooper().quit();
			Looper.loop();
			super.run();
		}

		private void insertData(ArrayList<Object> arrayList) {
			for (int i = 0; i < arrayList.size(); i++) {
				// Same cast rule as the product insert: every element must be a Resource.
				Resource Resource = (Resource) arrayList.get(i);
				resourceListDB.insertRecord(Resource.resourceId,
						Resource.resourceName, Resource.level,
						Resource.categoryIds, Resource.address,
						Resource.price_rise, Resource.url, Resource.timeStamp,
						Resource.popularity);
			}
		}
	}

	/**
	 * Gives bound clients the progress flags and page counters that the parser threads update.
	 */
	public class GetListDataBinder extends Binder {
		/**
		 * Package-visible, so only callers in this package can reach the service instance itself.
		 */
		GetListDataService getService() {
			return GetListDataService.this;
		}

		public boolean isGetResourceListFinished() {
			return isResourceListLoadFinished;
		}

		public boolean isGetProductListFinished() {
			return isProductListLoadFinished;
		}

		/**
		 * Equals the last page requested, e.g. 3 while page 3 is being fetched.
		 */
		public int getCurrentResourcePage() {
			return mCurrentResourcePage;
		}

		public int getCurrentProductPage() {
			return mCurrentProductPage;
		}
	}

	/**
	 * Created together with the service instance, so onBind hands every client the same binder.
	 */
	private final GetListDataBinder mGetListDataBinder = new GetListDataBinder();
}
