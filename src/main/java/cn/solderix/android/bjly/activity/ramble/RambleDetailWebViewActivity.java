/*
 * Shows web content for a BookCover passed in the intent under "bookcover": its url loads in an
 * in-app WebView, and its title fills the action bar. onCreate starts an asynchronous GET for the
 * first page of comments of type 8, configures the WebView, then wires the back area and the
 * comment area to onClick. The reply reaches onCallbackFromThread, which stores comment state and
 * updates the count label and star rating. onClick forwards that state to CommentListActivity, and
 * onDestroy destroys the WebView.
 */
package cn.solderix.android.bjly.activity.ramble;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.comment.CommentListActivity;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.model.BookCover;
import cn.solderix.android.bjly.model.Comment;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.CommentResponseMessage;

import java.util.ArrayList;
import java.util.List;

public class RambleDetailWebViewActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String   TAG     = "RambleDetailWebViewActivity";
    /**
     * Replaced in onCreate by the intent extra; every later use reads that object.
     */
    private BookCover     bookCover = new BookCover();
    private  WebSettings       webSettings = null;
    private  WebView           mWebView  = null;
    private LinearLayout      mLinear   = null;
    private TextView commentCountView;
    private RatingBar commentRatingBar;
    private LinearLayout mCommentLayout;
    private LinearLayout backLayout;
    private TextView titleView;

    /**
     * Filled by onCallbackFromThread and read by onClick; null or 0 until a successful reply
     * arrives.
     */
    private ArrayList<Comment> comments;
    private int totalPageCount;
    private int totalCommentCount;
    private String newsId;
    private String infoTitle;
    private String infoUrl;

    /**
     * Must match the case in onCallbackFromThread so the comment reply is recognised.
     */
    private static final int REQUEST_GET_COMMENT_LIST = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ramble_detail_webview_layout);
        bookCover = (BookCover) getIntent().getSerializableExtra("bookcover");
        // The issue number is the comment key, and only page 1 is fetched.
        getCommentList(String.valueOf(bookCover.issue), 1);
        mWebView = (WebView)findViewById(R.id.ramble_introduce_webView);

        // Settings and clients are applied before loadUrl, so the first page load already uses
        // them.
        setWebViewAttribute();
        mWebView.loadUrl(bookCover.url);

        mLinear = (LinearLayout) findViewById(R.id.ramble_introduce_linear);
        titleView = (TextView)findViewById(R.id.action_bar_title);
        titleView.setText(bookCover.title);
        backLayout = (LinearLayout) findViewById(R.id.action_bar_left);
        backLayout.setOnClickListener(this);
        // INVISIBLE hides the right action-bar image but keeps its space, unlike GONE.
        findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);

        mCommentLayout = (LinearLayout) findViewById(R.id.commentLayout);
        mCommentLayout.setOnClickListener(this);
        commentCountView = (TextView) findViewById(R.id.commentNumberView);
        commentRatingBar = (RatingBar) findViewById(R.id.commentStarView);
    }

    /**
     * Builds the query for one page of type-8 comments and starts a GET whose reply returns to
     * onCallbackFromThread under REQUEST_GET_COMMENT_LIST.
     */
    private void getCommentList(String newsId, int pageNum) {
        List<RequestParameter> parameter = new ArrayList<RequestParameter>();
        parameter.add(new RequestParameter("requset","comment"));
        parameter.add(new RequestParameter("act","listAction"));
        parameter.add(new RequestParameter("NewsId",newsId));
        parameter.add(new RequestParameter("Type",String.valueOf(8)));
        parameter.add(new RequestParameter("Pagenum",String.valueOf(pageNum)));
        // Whole seconds: integer division turns 5,999 ms into 5.
        parameter.add(new RequestParameter("t", String.valueOf(System.currentTimeMillis()/1000)));
        startHttpRequst("GET", "http://comment.tourguide.example/plugins/commentOpen.php",parameter,false,REQUEST_GET_COMMENT_LIST);
    }

    @Override
    public void onCallbackFromThread(String resultJson,int requestCode) {
        switch (requestCode){
            case REQUEST_GET_COMMENT_LIST:
                CommentResponseMessage mRP = new CommentResponseMessage();
                mRP.parseResponse(resultJson);
                String statusCode = mRP.getStatus();
                mRP.getMessage();

                // Status "0" counts as success; anything else takes the fallback branch.
                if(statusCode.equals("0")) {
                    comments = mRP.getComments();
                    totalPageCount = mRP.getTotalCommentPageCount();
                    totalCommentCount = mRP.getTotalCommentCount();
                    newsId = mRP.getNewsId();
                    infoTitle = mRP.getInfoTitle();
                    infoUrl = mRP.getInfoUrl();
                    // For 3 comments the label reads （共 3 条）.
                    commentCountView.setText("（共 " + totalCommentCount+ " 条）");
                    commentRatingBar.setRating(Float.valueOf(mRP.getTotal()));
                } else {
                    // On failure the label shows zero, and the cover's issue and title fill in so
                    // the comment screen still gets an id and title; comments and page count keep
                    // their prior values.
                    commentCountView.setText("（共 0 条）");
                    newsId = String.valueOf(bookCover.issue);
                    infoTitle = bookCover.title;
                    infoUrl = "";
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_left:
                // The back area closes this screen.
                finish();
                break;
            case R.id.commentLayout:
                Intent commentIntent = new Intent(this, CommentListActivity.class);
                commentIntent.putExtra("CANCOMMENT", true);
                // Extras carry the last stored reply; before one arrives, DATA is null and both
                // counts are 0.
                commentIntent.putExtra("DATA", comments);
                commentIntent.putExtra("TOTALCOUNT", totalCommentCount);
                commentIntent.putExtra("TOTALPAGE", totalPageCount);
                commentIntent.putExtra("NEWSID", newsId);
                commentIntent.putExtra("TITLE", infoTitle);
                commentIntent.putExtra("URL", infoUrl);
                // GETLISTNEWSID always uses the local issue, while NEWSID may come from the server
                // reply.
                commentIntent.putExtra("GETLISTNEWSID", String.valueOf(bookCover.issue));
                commentIntent.putExtra("TYPE", 8);
                startActivity(commentIntent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources once the activity is torn down.
        mWebView.destroy();
    }

    /**
     * Turns on wide viewport, zoom, JavaScript, high render priority and on-demand plugins. On API
     * 17 and above it also exposes this activity to page scripts under the name bjly, then
     * installs the two clients.
     */
    protected void setWebViewAttribute()
    {
        webSettings  = mWebView.getSettings();

        webSettings.setUseWideViewPort(true);  //让网页的内容按照指定大小显示
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true); //让网页的内容按照指定大小显示
        webSettings.setSupportZoom(true); //让webview支持缩放
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        //添加js接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Registration happens only on JELLY_BEAN_MR1 (API 17) and above; on older versions
            // pages see no bjly object.
            mWebView.addJavascriptInterface(this, "bjly");
        }
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        // Both clients are field initialisers, created when the activity is constructed, so they
        // exist before onCreate calls this.
        mWebView.setWebViewClient(loadUrlWebViewClient);
        mWebView.setWebChromeClient(loadUrlWebViewChromeClient);
    }

    /**
     * Keeps navigation inside this WebView: each requested URL is loaded here, and returning true
     * tells the WebView the request is handled, so no external browser opens.
     */
    private WebViewClient loadUrlWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

    };

    /**
     * Passes loading progress through unchanged and routes page console output to logcat.
     */
    private WebChromeClient loadUrlWebViewChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Log.d(TAG, consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
			return true;
		}

    };

}
