/*
 * Shows a fixed city-overview web page inside an in-app WebView, with a loading panel shown in its
 * place while the page loads. onCreate binds the views, wires the title back button and configures
 * the WebView through setWebViewAttribute before loading PAGE_URl, so the clients are attached
 * before the first progress callback arrives. The title back button and the hardware back key
 * follow one rule: step back through the WebView history first, and close the activity only when
 * there is no earlier page.
 */
package cn.solderix.android.bjly.activity.tools;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;

public class CityAbstractActivity extends BaseActivity {
	
	private WebSettings webSettings = null;
	private WebView travel_introduce_webView = null;
	private LinearLayout travel_introduce_linear = null;
	private ImageView back;
	private TextView title;
	/**
	 * Loaded once in onCreate; any link followed afterwards stays inside the same WebView.
	 */
	private static final String PAGE_URl = "http://www.travel-portal.example/bjapp/csglapp/index.shtml";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		travel_introduce_linear = (LinearLayout)findViewById(R.id.travel_introduce_linear);
		travel_introduce_webView = (WebView)findViewById(R.id.travel_introduce_webView);
		title = (TextView) findViewById(R.id.title_content);
		back = (ImageView) findViewById(R.id.title_left_button);
		back.setImageResource(R.drawable.ic_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(travel_introduce_webView.canGoBack()) {
					travel_introduce_webView.goBack();
				} else {
					finish();
				}
			}
		});
		title.setText("城市概览");
		setWebViewAttribute();
		travel_introduce_webView.loadUrl(PAGE_URl);
	}
	
	/**
	 * 设置WebView属性
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void setWebViewAttribute() {
		webSettings = travel_introduce_webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true) ;
        webSettings.setSupportZoom(true) ;
        webSettings.setJavaScriptEnabled(true);
		// addJavascriptInterface is only called on API 17 (JELLY_BEAN_MR1) and newer, so on older
		// releases the page gets no bjly object.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			travel_introduce_webView.addJavascriptInterface(this, "bjly");
		}
		travel_introduce_webView.setVerticalScrollBarEnabled(true);
        travel_introduce_webView.setHorizontalScrollBarEnabled(true); 
		travel_introduce_webView.setWebViewClient(loadUrlWebViewClient);
		travel_introduce_webView.setWebChromeClient(loadUrlWebViewChromeClient);
	}
	
	
	/**
	 * Loading the URL into the same view and returning true keeps every navigation inside this
	 * WebView instead of letting the system hand the link to another app.
	 */
	private WebViewClient loadUrlWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}      
    };
    private WebChromeClient loadUrlWebViewChromeClient = new WebChromeClient() {
    	
    	@Override
    	public void onProgressChanged(WebView view, int newProgress) {
    		super.onProgressChanged(view, newProgress);
    		// Every progress update first hides the WebView and shows the loading panel, and at
    		// 100 the same call swaps them back; e.g. progress 40 leaves the panel up, while 100
    		// ends with the page visible and the panel gone.
    		if(travel_introduce_webView.getVisibility() == View.VISIBLE) {
				travel_introduce_webView.setVisibility(View.GONE);
			}
			if(travel_introduce_linear.getVisibility() != View.VISIBLE) {
				travel_introduce_linear.setVisibility(View.VISIBLE);
			}
    		if(newProgress == 100) {
    			if(travel_introduce_webView.getVisibility() == View.GONE) {
    				travel_introduce_webView.setVisibility(View.VISIBLE);
    			}
    			if(travel_introduce_linear.getVisibility() == View.VISIBLE) {
    				travel_introduce_linear.setVisibility(View.GONE);
    			}
    		}
    	}
    };
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back with history, such as after following a link, steps back one page and reports the
		// key as handled; back with no history closes the activity; every other key gets the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && travel_introduce_webView.canGoBack()) {  
			travel_introduce_webView.goBack(); //goBack()表示返回WebView的上一页面   
		} else if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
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
    	super.onDestroy();
    }
}
