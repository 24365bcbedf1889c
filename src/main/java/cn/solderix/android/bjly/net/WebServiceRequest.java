/*
 * Sends SOAP 1.1 calls with ksoap2, each carrying one XML string as a single named parameter to an
 * endpoint URL, with the SOAPAction set to namespace plus method name. It returns the response's
 * string form. The synchronous methods block the calling thread and yield responseObj when the
 * call throws or returns nothing. The asynchronous path can show a loading dialog, then runs a
 * WebServiceRequestRunnable on a shared cached thread pool. That runnable posts its result to a
 * WebServiceHandler, which dismisses the dialog and calls ThreadCallBack.onWebServiceCallback with
 * the request code. The handler binds to the Looper of the thread that starts the request, so that
 * thread needs a Looper, and callbacks run on it.
 */
package cn.solderix.android.bjly.net;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.ksoap2.transport.ServiceConnectionSE;

/**
 * 共用的WebService请求类
 *
 */
public class WebServiceRequest {

	private static final String TAG = "WebServiceRequest";
	
	// 请求失败时返回该值
	private static String responseObj="";
	
	public static final String WEBSERVICE_URL = "http://api.travel-shop.example/api/server.php?wsdl";
	/**
	 * Callers pass this namespace together with one of the action names below; the SOAPAction
	 * becomes their plain concatenation, namespace first, and the action name is also the body
	 * element name.
	 */
	public static final String WEBSERVICE_NAMESPACE = "http://api.travel-shop.example/api/";
	
	/*
	 * Webservice Action
	 */
	//login
	public static final String WEBSERVICE_ACTION_LOGIN = "userLogin";
	/*homepage*/
	public static final String WEBSERVICE_ACTION_QUERY_GLOBAL_CONFIGURE = "globalConfigure";
	public static final String WEBSERVICE_ACTION_RECOMMENDATION = "recommendation";
	
	// Activity
	public static final String WEBSERVICE_ACTION_SUBMIT_ACTIVITY_ORDER = "submitOrderActivity";
	
	public static final String WEBSERVICE_ACTION_REGISTER = "userRegister";
	/**
	 * 获取商品列表
	 */
	public static final String WEBSERVICE_ACTION_PRODUCTLIST = "productList";
	public static final String WEBSERVICE_ACTION_PRODUCT_INFO = "productInfo";
	public static final String WEBSERVICE_ACTION_ADD_COMMENT = "addCmntInfo";
	public static final String WEBSERVICE_ACTION_USERPRIZELIST = "userPrizeList";
	public static final String WEBSERVICE_ACTION_RESOURCELIST = "resourceList";
	public static final String WEBSERVICE_ACTION_RESOURCE_INFO = "resourceInfo";
	
	public static final String WEBSERVICE_ACTION_ACTIVITY_LIST = "activityList";
	public static final String WEBSERVICE_ACTION_ACTIVITY_DETAIL = "activityInfo";
	public static final String WEBSERVICE_ACTION_PROMOTION_PACKAGELIST = "promotionPackageList";
	public static final String WEBSERVICE_ACTION_PROMOTION_PACKAGEINFO = "promotionPackageInfo";
	
	public static final String WEBSERVICE_ACTION_SUBMIT_CARD_ORDER = "submitOrderGcard";
	public static final String WEBSERVICE_ACTION_SUBMIT_ORDER = "submitOrderGeneral";
	/**
	 * 提交积分兑换订单
	 */
	public static final String WEBSERVICE_ACTION_SUBMIT_COIN_ORDER = "submitOrderCoin";
	
	/**
	 * 提交套餐订单
	 */
	public static final String WEBSERVICE_ACTION_SUBMIT_PACKAGE_ORDER = "submitOrderPackage";
	/**
	 * 添加到购物车
	 */
	public static final String WEBSERVICE_ACTION_USER_ADD_TO_CART = "addToCart";
	
	public static final String WEBSERVICE_ACTION_USER_CART_LIST = "userCartList";
	
	public static final String WEBSERVICE_ACTION_DELETE_FROM_CART = "deleteFromCart";
	
	public static final String WEBSERVICE_ACTION_CHANGE_NUMBER = "changeNumber";
	
	public static final String WEBSERVICE_ACTION_CART_SUBMIT_ORDER = "cartSubmitOrder";
	
	/**
	 * 查询单品的订单
	 */
	public static final String WEBSERVICE_ACTION_QUERY_ORDER_NEW = "queryOrder2";
	
	/**
	 * 查询活动的订单
	 */
	public static final String WEBSERVICE_ACTION_QUERY_ORDER = "queryOrder";
	
	
	public static final String WEBSERVICE_ACTION_QUERY_ORDER_ACCOMMODATION = "hotelqutryOrder";
	
	public static final String WEBSERVICE_ACTION_QUERY_HOTEL_ORDER = "hotelOrderInfo";
	/**
	 * 获取用户订单列表
	 */
	public static final String WEBSERVICE_ACTION_USER_ORDERLIST = "userOrderList";
	/**
	 * 获取用户订单列表包含优惠券
	 */
	public static final String WEBSERVICE_ACTION_USER_ORDERLIST_NEW = "userOrderList2";
	
	public static final String WEBSERVICE_ACTION_USER_IS_FIRST_ORDER = "userIsFreshman";
	
	
	// 重发验证码
	public static final String WEBSERVICE_ACTION_USER_RESEND_SMS = "reSendSMS";
	
	public static final String WEBSERVICE_ACTION_USER_FAVORITELIST = "userFavoriteList";
	public static final String WEBSERVICE_ACTION_ADD_FAVORITE = "addFavorite";
	public static final String WEBSERVICE_ACTION_DELETE_FAVORITE = "deleteFavorite";
	
	public static final String WEBSERVICE_ACTION_GET_BONUS_BY_ORDER = "ifGetBonus";
	
	public static final String WEBSERVICE_ACTION_CARD_LIST = "cardList";	
	
	// 判断客户是否注册
	public static final String WEBSERVICE_ACTION_CHECK_USER_REGISTER = "checkUserRegister";

	
	public static final String COMMENT_WEBSERVICE_URL  = "http://comment.travel-shop.example/plugins/comment.php?wsdl";
	/**
	 * Second endpoint pair for the comment service; the same request methods are used with this
	 * URL and namespace passed in place of the main pair.
	 */
	public static final String COMMENT_WEBSERVICE_NAMESPACE = "http://comment.travel-shop.example/plugins/";
	
	//抽奖
	public static final String WEBSERVICE_ACTION_LOTTERY = "lottery";
	//抽奖是否获得点数
	public static final String WEBSERVICE_ACTION_GET_WINDFALL = "getWindfall";
	
	//金卡信息
	public static final String WEBSERVICE_ACTION_GET_CARD_INFO = "getGcardInfo";
	
	// 获取帐户资产
	public static final String WEBSERVICE_ACTION_GET_ASSETS_INFO = "getAssetsInfo";
	
	// 住宿

	// 酒店列表
	public static final String WEBSERVICE_ACTION_HOTEL_ORDERLIST = "hotelOrderList";
	// 住宿信息
	public static final String WEBSERVICE_ACTION_ACCOMMODATION_INFO = "hotelInfo";
	// 房型信息
	public static final String WEBSERVICE_ACTION_ACCOMMODATION_ROOM_TYPE = "getRoomListForSale";
	// 计算房间价格
	public static final String WEBSERVICE_ACTION_CAL_ROOM_PRICE_FOR_ORDER = "calRoomPriceForOrder";
	/**
	 * Shared by every asynchronous request; a cached pool creates threads on demand and reuses
	 * idle ones, so concurrent requests are not capped here.
	 */
	private static ExecutorService mThreadPoll = Executors.newCachedThreadPool();
	
	/**
	 * 同步请求，参数名为"request"
	 */
	public static String startWebServiceRequest(
			Context mContext, final String mNameSpace,final String mMethodName,final String mUrl,final String mRequestXml
			) {
		// The body element is named by the method in the given namespace, and the whole XML
		// payload travels as one property named "request".
		SoapObject Request = new SoapObject(mNameSpace, mMethodName);
		PropertyInfo RequestProp = new PropertyInfo();
		RequestProp.setName("request");
		RequestProp.setValue(mRequestXml);
		Request.addProperty(RequestProp);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.setOutputSoapObject(Request);
		
		// Uses the subclass below so the connection gets its 20 second timeout.
		BjlyAndroidHttpTransport androidHttpTransport = new BjlyAndroidHttpTransport(mUrl);
		// Prepends a UTF-8 XML declaration to the outgoing request text.
		androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		
		String result = responseObj;
		// Any exception, network or SOAP fault, is printed and swallowed, leaving result at
		// responseObj.
		try {
			androidHttpTransport.call(mNameSpace+mMethodName, envelope);
			if (envelope.getResponse() != null) {
				// String.valueOf turns whatever ksoap2 parsed, a primitive value or a SoapObject,
				// into text via its toString form.
				result = String.valueOf(envelope.getResponse());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * 同步请求，参数名为"in"
	 */
	public static String startWSDLRequest(
			Context mContext, final String mNameSpace,final String mMethodName,final String mUrl,final String mRequestXml
			) {
		// Same flow as startWebServiceRequest, but the parameter is named "in", matching what the
		// asynchronous runnable sends.
		SoapObject Request = new SoapObject(mNameSpace, mMethodName);
		
		PropertyInfo RequestProp = new PropertyInfo();
		RequestProp.setName("in");
		RequestProp.setValue(mRequestXml);
		Request.addProperty(RequestProp);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.setOutputSoapObject(Request);
		
		BjlyAndroidHttpTransport androidHttpTransport = new BjlyAndroidHttpTransport(mUrl);
		androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		
		String result = responseObj;
		try {
			androidHttpTransport.call(mNameSpace+mMethodName, envelope);
			if (envelope.getResponse() != null) {
				result = String.valueOf(envelope.getResponse());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	/**
	 * 自定义HttpTransport，优化超时设置
	 *
	 */
	public static class BjlyAndroidHttpTransport extends HttpTransportSE{
		
		/**
		 * Connection timeout in milliseconds, default 20000; read in getServiceConnection each
		 * time a call opens a connection.
		 */
		private int timeout = 20 * 1000;

		public BjlyAndroidHttpTransport(String url) {
			super(url);
		}
		
		public BjlyAndroidHttpTransport(String url,int timeOut) {
			super(url);
			this.timeout = timeOut;
		}
		
		@Override
		protected ServiceConnection getServiceConnection() throws IOException {

			// Overridden so every call opens a ServiceConnectionSE with this instance's timeout;
			// url is the inherited field set by super(url).
			ServiceConnectionSE serviceConnection = new ServiceConnectionSE(url, timeout);

			return serviceConnection;
		}
	}

	/**
	 * 
	 * @param timeOut 超时时间<ms>
	 */
	public static String startWebServiceRequest(
			Context mContext, final String mNameSpace,final String mMethodName,final String mUrl,final String mRequestXml,
			int timeOut
			) {
		// Unlike the other synchronous methods, this one names the parameter "RequestXml" and uses
		// a plain HttpTransportSE built with the caller's timeout.
		SoapObject Request = new SoapObject(mNameSpace, mMethodName);
		PropertyInfo RequestProp = new PropertyInfo();
		RequestProp.setName("RequestXml");
		RequestProp.setValue(mRequestXml);
		Request.addProperty(RequestProp);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.setOutputSoapObject(Request);
		envelope.bodyOut = Request;
		
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mUrl,timeOut);
		androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		
		// ksoap2's debug flag makes the transport keep the raw request and response text
		// (requestDump and responseDump) after each call.
		androidHttpTransport.debug = true;
		
		String result = responseObj;
		try {
			androidHttpTransport.call(mNameSpace+mMethodName, envelope);
			if (envelope.getResponse() != null) {
				result = String.valueOf(envelope.getResponse());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * 
	 * @param callback 回调，显示等待框时须为Context
	 * @param mNameSpace webservice 命名空间
	 * @param mMethodName webservice 方法
	 * @param mUrl webservice 地址
	 * @param mRequestXml 请求xml
	 * @param showWaitingDialog 是否显示等待框
	 * @param mRequestCode 请求标识
	 */
	public static void startAsyncWebServiceRequest(ThreadCallBack callback,
	         final String mNameSpace,final String mMethodName,final String mUrl,final String mRequestXml,
	         boolean showWaitingDialog, final int mRequestCode){
		
			// The dialog is only created when requested; callback is then cast to Context, so it
			// must be a Context such as an Activity or the cast throws ClassCastException before
			// any request is queued.
			CustomLoadingDialog dialog = null;
			if(showWaitingDialog)
			{
				dialog = new CustomLoadingDialog((Context)callback,"",false);
				dialog.show();
			}
			// Constructed on the calling thread, so its messages, and thus the dialog dismissal
			// and callback, run on that thread's Looper.
			Handler handler = new WebServiceHandler(dialog,callback,mRequestCode);
			WebServiceRequestRunnable task = new WebServiceRequestRunnable(mNameSpace, mMethodName, mUrl, mRequestXml, mRequestCode, handler);
			// Returns at once; the SOAP call happens on a pool thread.
			mThreadPoll.execute(task);
	}
	
	/**
	 * Same as the overload above but carries callbackData; a non-null value makes the handler use
	 * the three-argument callback, while null behaves exactly like the overload above.
	 */
	public static void startAsyncWebServiceRequest(ThreadCallBack callback,
	         final String mNameSpace,final String mMethodName,final String mUrl,final String mRequestXml,
	         boolean showWaitingDialog, final int mRequestCode, Object callbackData){
		
			CustomLoadingDialog dialog = null;
			if(showWaitingDialog)
			{
				dialog = new CustomLoadingDialog((Context)callback,"",false);
				dialog.show();
			}
			Handler handler = new WebServiceHandler(dialog,callback,mRequestCode,callbackData);
			WebServiceRequestRunnable task = new WebServiceRequestRunnable(mNameSpace, mMethodName, mUrl, mRequestXml, mRequestCode, handler);
			mThreadPoll.execute(task);
	}
	
	/**
	 * One instance per asynchronous request, holding that request's dialog, callback, code and
	 * optional data; it expects exactly one message from the runnable.
	 */
	public static class WebServiceHandler extends Handler
	{

		private Dialog mWaitingDialog;
		private ThreadCallBack mCallBack;
		private int mRequestCode;
		private Object mCallbackData;
		
		public WebServiceHandler(Dialog waitingDialog, ThreadCallBack callback , int requestCode)
		{
			mWaitingDialog = waitingDialog;
			mCallBack = callback;
			mRequestCode = requestCode;
		}
		
		public WebServiceHandler(Dialog waitingDialog, ThreadCallBack callback , int requestCode, Object data)
		{
			mWaitingDialog = waitingDialog;
			mCallBack = callback;
			mRequestCode = requestCode;
			mCallbackData = data;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Dismisses before calling back, so the callback can show new UI; the isShowing check
			// skips a dialog already closed elsewhere.
			if(mWaitingDialog != null && mWaitingDialog.isShowing())
				mWaitingDialog.dismiss();
			
			if(mCallBack != null)
			{
				// The data-carrying variant is chosen only when data was supplied; msg.obj is the
				// result string the runnable put in the message.
				if(mCallbackData != null)
					mCallBack.onWebServiceCallback((String)(msg.obj), mRequestCode, mCallbackData);
				else
					mCallBack.onWebServiceCallback((String)(msg.obj), mRequestCode);
			}
		}
		
	}

	/**
	 * Runs on a pool thread, performs the same "in"-parameter SOAP call as startWSDLRequest with
	 * the 20 second transport, and hands the outcome to the UI handler instead of returning it.
	 */
	public static class WebServiceRequestRunnable implements Runnable
	{

		private String mNameSpace;
		private String mMethod;
		private String mUrl;
		private String mParam;
		private int mRequestCode;
		private Handler mUiHandler;
		
		
		public WebServiceRequestRunnable(String namespace, String method, String url, String param,
				int requestCode, Handler handler) {
			mNameSpace = namespace;
			mMethod = method;
			mUrl = url;
			mParam = param;
			mRequestCode = requestCode;
			mUiHandler = handler;
		}

		@Override
		public void run() {
			SoapObject request = new SoapObject(mNameSpace, mMethod);
			PropertyInfo requestProp = new PropertyInfo();
			requestProp.setName("in");
			requestProp.setValue(mParam);
			request.addProperty(requestProp);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setAddAdornments(false);
			envelope.setOutputSoapObject(request);

			BjlyAndroidHttpTransport androidHttpTransport = new BjlyAndroidHttpTransport(mUrl);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			
			// Default when the call throws or returns null: an XML response whose isSuccess is
			// false and whose error fields are empty, so the callback always receives a response
			// document rather than an empty string.
			String result = "<response><result><isSuccess>false</isSuccess><errorCode></errorCode><errorMsg></errorMsg></result></response>";
			try {
				androidHttpTransport.call(mNameSpace+mMethod, envelope);
				
				if (envelope.getResponse() != null) {
					result = String.valueOf(envelope.getResponse());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null handler means the result is discarded; otherwise obtainMessage(0, result)
			// sets what to 0 and obj to the string that handleMessage casts back.
			if(mUiHandler != null)
			{
				Message msg = mUiHandler.obtainMessage(0,result);
				mUiHandler.sendMessage(msg);
			}
		}
		
	}
}
