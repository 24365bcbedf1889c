/*
 * Opens a payment page for a LocalTicketOrder inside an embedded WebView. init opens a loading
 * dialog and sets the title, and getInfo reads the order from the intent. The WebView is then
 * configured and loaded with the order's server id and order number as query parameters. The
 * WebChromeClient posts to webHandler once progress reaches 100, and the handler closes the dialog
 * on the main thread. Without an order a toast is shown and nothing is loaded.
 */
package cn.solderix.android.bjly.activity.ticket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.model.LocalTicketOrder;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

/**
 * 支付宝WEB支付
 */
public class TicketWebPayActivity extends BaseActivity {
	
	private WebView pay_webview;
	private TextView title;
	private LocalTicketOrder localTicketOrder = null;
	
	private CustomLoadingDialog customLoadingDialog;
	
	/**
	 * Built while the activity is constructed on the main thread, so it runs there. Any message,
	 * whatever its what value, only dismisses the dialog if it is still showing.
	 */
	private Handler webHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(customLoadingDialog!=null && customLoadingDialog.isShowing()){
				customLoadingDialog.dismiss();
			}
		};
	};	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.ticket_webpay_view);
		
		init();
		
		// Must run before the load below, since the URL is built from the order this sets.
		getInfo();
		
		//去除滚动条
		pay_webview.setVerticalScrollBarEnabled(false);		
		//启用JavaScript
		pay_webview.getSettings().setJavaScriptEnabled(true);
		pay_webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view,int newProgress) {
				// A value of 100 marks a finished load; a later load reaching 100 just finds the
				// dialog already dismissed.
				if (newProgress == 100) {
					webHandler.sendEmptyMessage(0);
				}
			}
		});
		
		//防止页面重定向(如果不设置则使用系统浏览器)
		pay_webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL into this same view and returning true keeps each navigation
				// inside the WebView.
				view.loadUrl(url);
				return true;
			}
		});
		if(localTicketOrder != null){
			pay_webview.loadUrl("https://ticket.tourism.example/pay.php?order_id=" + localTicketOrder.getServerId()
					                                                         +"&order_sn=" + localTicketOrder.getOrderSn());
		}else{
			showToast("网络异常");
		}

		//请求焦点
		pay_webview.requestFocus();
	}
	
	/**
	 * 初始化组件
	 */
	private void init() {
		pay_webview = (WebView) findViewById(R.id.pay_webview);
		customLoadingDialog = new CustomLoadingDialog(this, "正在努力加载，请稍后…", false);
		customLoadingDialog.show();
		title = (TextView) findViewById(R.id.title_content);
		title.setText(R.string.alipay_title);
	}
	
	/**
	 * 获取订单信息
	 */
	private void getInfo() {
		localTicketOrder = (LocalTicketOrder) this.getIntent().getSerializableExtra("localTicketOrder");
	}
}
