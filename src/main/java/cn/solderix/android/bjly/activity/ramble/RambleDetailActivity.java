/*
 * Shows a detail screen built from a BookDetail passed in the intent under "bookDetail": its
 * title, summary, a thumbnail, and one BookDetailView per entry of its detail list, stacked in
 * info_layout. onCreate starts an asynchronous GET for the first page of comments, then builds the
 * views. The reply arrives in onCallbackFromThread, which stores comment state and updates the
 * count label and rating bar. Tapping a picture opens ViewPicture with its URL, and tapping the
 * comment area hands the stored comment state to CommentListActivity.
 */
package cn.solderix.android.bjly.activity.ramble;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.comment.CommentListActivity;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.model.BookDetail;
import cn.solderix.android.bjly.model.Comment;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.CommentResponseMessage;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.widget.BookDetailView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文详情
 */
public class RambleDetailActivity extends BaseActivity{

    private static final String TAG = "RambleDetailActivity";
    BookDetail detail;
    private TextView mTitleContent;
    private TextView mTitleText;
    private TextView mDesc;
    private ImageView mThumb;
    private TextView mDate;
    private TextView mIssue;
    private LinearLayout infoLayout;
    private RelativeLayout mLayoutComment;
    /**
     * Request code that ties the request started in getCommentList to its branch in
     * onCallbackFromThread; both places must use the same value.
     */
    private static final int REQUEST_GET_COMMENT_LIST = 5;
    /**
     * Comment state filled by onCallbackFromThread and forwarded as extras when the comment area
     * is tapped; it stays null or 0 until a successful reply arrives.
     */
    private ArrayList<Comment> comments;
    private int totalPageCount;
    private int totalCommentCount;
    private String newsId;
    private String infoTitle;
    private String infoUrl;
    private TextView commentCountView;
    private RatingBar ratingBar;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ramble_detail_layout);
        detail = (BookDetail) getIntent().getSerializableExtra("bookDetail");
        // The issue number serves as the comment key, and only page 1 is requested here.
        getCommentList(String.valueOf(detail.issue), 1);
		detail.detailViewList.size();
        initViews();
	}

    /**
     * Builds the query for one page of comments of type 8 and starts a GET through
     * startHttpRequst; the reply comes back to onCallbackFromThread tagged with
     * REQUEST_GET_COMMENT_LIST.
     */
    private void getCommentList(String newsId, int pageNum) {
        List<RequestParameter> parameter = new ArrayList<RequestParameter>();
        parameter.add(new RequestParameter("requset","comment"));
        parameter.add(new RequestParameter("act","listAction"));
        parameter.add(new RequestParameter("NewsId",newsId));
        parameter.add(new RequestParameter("Type",String.valueOf(8)));
        parameter.add(new RequestParameter("Pagenum",String.valueOf(pageNum)));
        // Current time in whole seconds: integer division drops the milliseconds, so 5,999 ms
        // becomes 5.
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

                // Status "0" is treated as success; any other status takes the fallback branch.
                if(statusCode.equals("0")) {
                    comments = mRP.getComments();
                    totalPageCount = mRP.getTotalCommentPageCount();
                    totalCommentCount = mRP.getTotalCommentCount();
                    newsId = mRP.getNewsId();
                    infoTitle = mRP.getInfoTitle();
                    infoUrl = mRP.getInfoUrl();
                    // For 12 comments the label reads （共 12 条）.
                    commentCountView.setText("（共 " + totalCommentCount+" 条）");
                    ratingBar.setRating(Float.valueOf(mRP.getTotal()));
                } else {
                    // On failure the label shows zero, and the detail's own issue and title fill
                    // in, so CommentListActivity still gets an id and title; comments and page
                    // count keep whatever values they held before.
                    commentCountView.setText("（共 0 条）");
                    newsId = String.valueOf(detail.issue);
                    infoTitle = detail.title;
                    infoUrl = "";
                }
                break;
        }
    }

    /**
     * Looks up and fills each view from detail, so detail must already be set, which onCreate does
     * before calling this.
     */
    public void initViews(){
        mTitleContent = (TextView)findViewById(R.id.title_content);
        // The same title fills both title_content and book_title.
        mTitleContent.setText(detail.title);

        mTitleText = (TextView)findViewById(R.id.book_title);
        mTitleText.setText(detail.title);

        mDesc = (TextView)findViewById(R.id.book_description);
        mDesc.setText(detail.summary);

        mThumb = (ImageView)findViewById(R.id.book_thumb);
        final String url = detail.thumb;

        // With an empty thumb URL the default drawable is shown and nothing is loaded.
        if(StringUtil.isNotEmpty(url)){
            // Tag false marks the image as not yet laid out; the layout listener flips it to true.
            mThumb.setTag(false);
            // Waits for the first layout pass because getWidth and getHeight return 0 before then,
            // so the loader receives the measured size instead of zero.
            mThumb.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    mThumb.setTag(true);
                    // Removed on its first call so the image is requested once, not again on every
                    // later layout.
                    mThumb.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int width = mThumb.getWidth();
                    int height = mThumb.getHeight();
                    AsyncImageLoader.AsyncSetImage(mThumb, url, width, height);
                }
            });
        }else{
            mThumb.setImageResource(R.drawable.default_focus);
        }

        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        // Adds one full-width, wrap-height BookDetailView per entry, in list order; an empty list
        // adds nothing.
        int length = detail.detailViewList.size();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for(int i=0;i<length;i++){
            BookDetailView bookDetailView = new BookDetailView(this,detail.detailViewList.get(i));
            // The picture URL travels under IMG_URL, the key ViewPicture reads.
            bookDetailView.setOnPictureClick(new BookDetailView.onPictureClick() {
                @Override
                public void onPictureClick(String url) {
                    Intent intent = new Intent(RambleDetailActivity.this, ViewPicture.class);
                    intent.putExtra("IMG_URL",url);
                    startActivity(intent);
                }
            });
            infoLayout.addView(bookDetailView,lp);
        }

        mLayoutComment = (RelativeLayout) findViewById(R.id.comment_layout);
        // The extras carry whatever onCallbackFromThread has stored when the tap happens; before
        // any reply, DATA is null and both counts are 0.
        mLayoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent commentIntent = new Intent(RambleDetailActivity.this, CommentListActivity.class);
                commentIntent.putExtra("CANCOMMENT", true);
                commentIntent.putExtra("DATA", comments);
                commentIntent.putExtra("TOTALCOUNT", totalCommentCount);
                commentIntent.putExtra("TOTALPAGE", totalPageCount);
                commentIntent.putExtra("NEWSID", newsId);
                commentIntent.putExtra("TITLE", infoTitle);
                commentIntent.putExtra("URL", infoUrl);
                // GETLISTNEWSID always uses the local issue, while NEWSID may come from the server
                // reply.
                commentIntent.putExtra("GETLISTNEWSID", String.valueOf(detail.issue));
                commentIntent.putExtra("TYPE", 8);
                startActivity(commentIntent);
            }
        });
        commentCountView = (TextView) findViewById(R.id.comment_count);
        ratingBar = (RatingBar) findViewById(R.id.rating);
    }
}
