/*
 * Opens the URL given in the intent inside a WebView, with the intent's title in the action bar.
 * Links load in the same WebView. The back key and the action bar's back area step back through
 * its history before closing the screen. The current URL is saved in onPause and loaded again in
 * onResume, and JavaScript timers are paused and resumed to match. A finishing screen loads a
 * blank page, and the WebView is destroyed in onDestroy.
 */
package cn.solderix.android.bjly.activity.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;

public class LoadUrlActivity extends BaseActivity {
	private static final String TAG = "LoadUrlActivity";
	private WebSettings webSettings = null;
	private WebView travel_introduce_webView = null;
	private LinearLayout travel_introduce_linear = null;
	private String appWebViewTempUrl = null;
	private TextView title;
	private LinearLayout back;

	/**
	 * Loading the URL here and returning true keeps every link inside this WebView instead of
	 * handing it to another app.
	 */
	private WebViewClient loadUrlWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	};
	
	private WebChromeClient loadUrlWebViewChromeClient = new WebChromeClient(){
	    @Override
	    public void onProgressChanged(WebView view, int newProgress) { //当进度发生改变时
	        super.onProgressChanged(view, newProgress);
	    }
	    //console监听
	    @Override
	    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
	        // Writes page console output to the log. Returning true marks the message as handled.
	        Log.d(TAG,consoleMessage.message() + " -- From line "
	                                     + consoleMessage.lineNumber() + " of "
	                                     + consoleMessage.sourceId());
	        return true;
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		Intent intent = getIntent();
		travel_introduce_linear = (LinearLayout)findViewById(R.id.travel_introduce_linear);
		travel_introduce_webView = (WebView) findViewById(R.id.travel_introduce_webView);
		title = (TextView) findViewById(R.id.action_bar_title);
		back = (LinearLayout) findViewById(R.id.action_bar_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the back key handling in onKeyDown, so both controls behave the same.
				if (travel_introduce_webView.canGoBack()) {
					travel_introduce_webView.goBack();
				} else {
					finish();
				}

			}
		});
		Log.d(TAG, "title: " + intent.getStringExtra("title") + ", url: " + intent.getStringExtra("url"));
		title.setText(intent.getStringExtra("title"));
		// Settings are applied before loadUrl below, so the first page already runs with
		// JavaScript and zoom enabled.
		setWebViewAttribute();
		findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);
		travel_introduce_webView.loadUrl(intent.getStringExtra("url"));
	}


	protected void setWebViewAttribute() {
		webSettings = travel_introduce_webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		// The activity is exposed to page scripts as "bjly" only when both the device and the
		// target SDK are API 17 or later. There, pages can reach only public methods annotated
		// with JavascriptInterface.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
				&& getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			travel_introduce_webView.addJavascriptInterface(this, "bjly");
		}

		travel_introduce_webView.setVisibility(View.VISIBLE);
		travel_introduce_webView.setVerticalScrollBarEnabled(true);
		travel_introduce_webView.setHorizontalScrollBarEnabled(true);
		travel_introduce_webView.setWebViewClient(loadUrlWebViewClient);
		travel_introduce_webView.setWebChromeClient(loadUrlWebViewChromeClient);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back steps back one page while history exists. Otherwise it closes the screen, and in
		// both cases the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && travel_introduce_webView.canGoBack()) {
			travel_introduce_webView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		// Keys other than back keep their default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads again the URL saved in onPause. On the first resume after onCreate the saved URL
		// is still null, so the page is not loaded twice.
		if (appWebViewTempUrl != null && !appWebViewTempUrl.equals("")) {
			travel_introduce_webView.loadUrl(appWebViewTempUrl);
		}
		// pauseTimers and resumeTimers act on every WebView in the process, so each pause in
		// onPause is matched here.
		travel_introduce_webView.resumeTimers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		appWebViewTempUrl = travel_introduce_webView.getUrl();
		travel_introduce_webView.pauseTimers();
		if (isFinishing()) {
			// Loading a blank page when the screen is finishing stops the current page's scripts
			// and media before the view is destroyed.
			travel_introduce_webView.loadUrl("about:blank");
		}
	}

	@Override
	protected void onDestroy() {
		travel_introduce_webView.setVisibility(View.GONE);
		// The WebView is destroyed before super.onDestroy, while the activity's views are still in
		// place.
		travel_introduce_webView.destroy();
		super.onDestroy();
	}
}
