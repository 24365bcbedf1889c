/*
 * Lists the comments on one item page by page, and lets a signed-in user post a new comment with a
 * star rating. getIntentData reads the item ids, title, URL, type and whether posting is allowed
 * from the Intent, then requests page 1 with an HTTP GET. The JSON reply arrives in
 * onCallbackFromThread. That method replaces the adapter data for page 1 and appends it for later
 * pages, then advances currentPage and sets the footer prompt. loadMoreDate fetches the next page
 * while pages remain. Posting starts in onClick, which checks login, text length, rating and
 * network before sending a signed XML web-service request. A successful post resets to page 1 and
 * reloads the list.
 */
package cn.solderix.android.bjly.activity.comment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.account.StartAccountActivity;
import cn.solderix.android.bjly.adapter.BaseListAdapter;
import cn.solderix.android.bjly.base.BaseListActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.model.Comment;
import cn.solderix.android.bjly.model.XmlCommentBody;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.net.utils.CheckNetWorkUtil;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.CommentResponseMessage;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.FooterView;

import java.util.ArrayList;
import java.util.List;

public class CommentListActivity extends BaseListActivity implements View.OnClickListener {
	public static final String TAG = "CommentListActivity";
	/**
	 * Request code for the login screen that is opened when no saved account is found.
	 */
	private static final int REQUEST_CODE_LOGIN = 100;

    /**
     * Replies for this code arrive in onWebServiceCallback, while list replies arrive in
     * onCallbackFromThread under REQUEST_GET_COMMENT_LIST.
     */
    private static final int REQUEST_POST_COMMENT = 3;
    private static final int REQUEST_GET_COMMENT_LIST = 5;

    private TextView titleContentView;
	private ListView mListView;
	private CommentListAdapter mAdapter;
	private FooterView mFooterView;
	
	private EditText commentEdit;
	private Button postButton;
	private RatingBar rating;
	private LinearLayout mEmptyLayout;
	private LinearLayout postCommentLayout;
	/**
	 * Id used to fetch the list; newsId is sent separately as the object of a posted comment.
	 */
	private String getListNewsId;
	private String postComment;
	private String newsId,id;
	private String infoTitle;
	private String infoUrl;
	private int type;
	
	private boolean canComment = false;

	/**
	 * Next page to fetch. It starts at 1 and grows by one after each successful list reply, so it
	 * stays one past the last page loaded.
	 */
	private int currentPage = 1;
	private int totalPageCount;
	private int totalCommentCount;
	
	private ArrayList<Comment> comments;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list_layout);

		// The first list request starts here, before initViews creates the adapter and footer that
		// the reply handler uses.
		getIntentData();
		initViews();
	}

	private void getIntentData() {

		Intent intent = getIntent();
		// Defaults to false, so the post panel stays hidden unless the caller sets CANCOMMENT.
		canComment = intent.getBooleanExtra("CANCOMMENT", false);
		newsId = intent.getStringExtra("NEWSID");
		infoTitle = intent.getStringExtra("TITLE");
		infoUrl = intent.getStringExtra("URL");
		getListNewsId = intent.getStringExtra("GETLISTNEWSID");
		// Defaults to 0; sent as the list's Type parameter and in the body of a posted comment.
		type = intent.getIntExtra("TYPE", 0);
		
		getCommentList(getListNewsId, currentPage);
	}

    private void initViews(){        
    	titleContentView = (TextView)findViewById(R.id.action_bar_title);
    	titleContentView.setText(getTitle());
    	
    	findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);

    	findViewById(R.id.action_bar_left).setOnClickListener(new View.OnClickListener() {
			
    		@Override
			public void onClick(View arg0) {
    			finish();				
			}
    	});
    	
    	postCommentLayout = (LinearLayout)findViewById(R.id.post_layout);
    	mEmptyLayout = (LinearLayout)findViewById(R.id.emptyView);
    	
    	mListView = getListView();
    	if(!canComment)
    		postCommentLayout.setVisibility(View.GONE);
    	
    	commentEdit = (EditText)findViewById(R.id.comment_edit);
        rating = (RatingBar)findViewById(R.id.rating);
        
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			
			}
		});
          
        postButton = (Button)findViewById(R.id.post_comment_btn);
        postButton.setOnClickListener(this);    
        // The footer is added before setAdapter and starts hidden.
        mFooterView = (FooterView) getLayoutInflater().inflate(R.layout.loadmore, null);
        mFooterView.setVisibility(View.GONE);
    	mListView.addFooterView(mFooterView);

    	mAdapter = new CommentListAdapter(this);
    	mListView.setAdapter(mAdapter);
    }
	
	protected void onResume(){
		super.onResume();
	}
	
	protected void onPause(){
		super.onPause();
	}
	
	protected void onDestroy() {
        super.onDestroy();
    }
	   
    /**
     * The extra "t" parameter carries the current time in seconds.
     */
    private void getCommentList(String newsId,int pageNum) {
		
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "comment"));
		parameter.add(new RequestParameter("act", "listAction"));
		parameter.add(new RequestParameter("NewsId", newsId));
		parameter.add(new RequestParameter("Type", String.valueOf(type)));
		parameter.add(new RequestParameter("Pagenum", String.valueOf(pageNum)));
		parameter.add(new RequestParameter("t", String.valueOf(System.currentTimeMillis()/1000)));
    	
        // The JSON reply is delivered to onCallbackFromThread with REQUEST_GET_COMMENT_LIST.
        startHttpRequst("GET","http://comment.tourism.example/plugins/tourOpen.php",parameter, false, REQUEST_GET_COMMENT_LIST);
	}
	
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.post_comment_btn:

			SharedPreferences preference = getSharedPreferences("account",MODE_PRIVATE);
	    	String name = preference.getString("name", "");
	    	String ID = preference.getString("userID", "");
	    	// Stays 0 if the saved ID cannot be parsed as a number, for example when it is empty;
	    	// the exception is only printed.
	    	int id = 0;
	    	try {
				id = Integer.valueOf(ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Without a saved name or ID, the comment is not sent; the login screen opens instead,
			// tagged with the caller's name.
			if (name.equals("")||ID.equals("")){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_please), 0).show();
				Intent i = new Intent(this, StartAccountActivity.class);
				i.putExtra("FROM", "CommentListActivity");
				startActivityForResult(i, REQUEST_CODE_LOGIN);
				return ;
			}
				
			postComment = commentEdit.getText().toString();     
			// Text shorter than 10 characters is rejected; 9 characters fail and 10 pass.
			if(postComment.length()<10){
				showToast("亲！评论不能少于10个字～");
				return;
			}
			
			if(rating.getRating()<0){
				showToast("亲！评论不能少于10个字～");
				return;
			}
			
			// A rating of zero stars is rejected.
			if(rating.getRating()<=0){
				showToast("亲！给点星星呗～");
				return;
			}
			
			// When the network check fails, nothing is sent and no message is shown.
			if(CheckNetWorkUtil.checkNetWork(this)){
    		
    		// Seconds-based timestamp used in both the header and the signed string.
    		String timestamp = String.valueOf(System.currentTimeMillis()/1000);
    		
    		//XmlHeader
    		XmlHeader xmlHeader = new XmlHeader();
    		xmlHeader.setPartnerCode("71000");
    		xmlHeader.setProxyId("telephone");
    		xmlHeader.setTimeStamp(timestamp);  
    		    		
    		// The signature covers the fixed parts and the timestamp in this order, with no user
    		// name.
    		String orign = "YOUR_COMMENT_SIGN_KEY"
    			+ "updateproduct" + "20120525165049" + "665"
    			+ "71000" + timestamp;
    		String sign = XmlRequestUtil.createSign(orign);
    		
    		String header = XmlRequestUtil.buildXmlHeader(xmlHeader,sign);
    		
    		XmlCommentBody commentBody = new XmlCommentBody();
    		commentBody.setInfoType(0);
    		commentBody.setInfoCont(postComment);
    		commentBody.setInfoObjt(newsId);
    		commentBody.setInfoTitle(infoTitle);
    		commentBody.setInfoUrl(infoUrl);
    		commentBody.setInfoIp(Constants.HWID);
    		commentBody.setType(type);
    		commentBody.setTotal(rating.getRating());
    		   		
    		// The body carries the saved name and the parsed numeric id, which is 0 if parsing
    		// failed.
    		String body = XmlRequestUtil.buildPostCommentXml(commentBody, name, id);
    		String requestContent = XmlRequestUtil.buildRequestXml(header, body); 
    		
    		
    		startWebServiceRequest("http://comment.tourism.example/plugins/","addCmntInfo","http://comment.tourism.example/plugins/tourComment.php?wsdl",requestContent,true,REQUEST_POST_COMMENT);
			}
			break;
		default:
			break;
		}
	}

    public void onWebServiceCallback(String resultXml, int requestCode) {
    	String errMsg;
    	switch(requestCode){
    	// On success the form is cleared and currentPage is set back to 1 before reloading, so the
    	// reply replaces the list instead of appending to it, and the new comment shows up.
    	case REQUEST_POST_COMMENT:
    		if(!(XmlRequestUtil.isSuccess(resultXml))){
    			errMsg = XmlRequestUtil.getFieldValue(resultXml, "errorMsg");
    			showToast(errMsg);
    		}else{
    			showToast("评论成功！");
    			commentEdit.setText("");
    			rating.setRating(0);
    			currentPage = 1;
    			getCommentList(getListNewsId, currentPage);
    		}
    		
    		break;
    	}
    }
    public void onCallbackFromThread(String resultJson, int requestCode){
    	switch(requestCode){
    	case REQUEST_GET_COMMENT_LIST:
    	
    		CommentResponseMessage mRP = new CommentResponseMessage();
    		
    		mRP.parseResponse(resultJson);
    		String statusCode = mRP.getStatus();
            mRP.getMessage();
            // Only status "0" counts as success; any other status hides the list and shows the
            // empty layout.
            if (statusCode.equals("0")){
            	comments = mRP.getComments();
            	totalPageCount = mRP.getTotalCommentPageCount();
            	mListView.setVisibility(View.VISIBLE);
            	mEmptyLayout.setVisibility(View.GONE);
            	// When the reply has no comments, the empty layout is shown, yet currentPage still
            	// advances below.
            	if(comments!=null){
            		if(currentPage == 1){
            			mAdapter.setData(comments);
            			Log.d(TAG, "onCallbackFromThread[]....setdata[] ");
            		}else{
            			mAdapter.addData(comments);
            			Log.d(TAG, "onCallbackFromThread[]....adddata[] ");
            		}            		
            	}else{
            		mListView.setVisibility(View.GONE);
    				mEmptyLayout.setVisibility(View.VISIBLE);
            	}
            	// With totalPageCount 3, after page 1 currentPage becomes 2, and 2 <= 3 gives
            	// showPrompt(0). After page 3 it becomes 4, and 4 > 3 gives showPrompt(2).
            	currentPage++;
            	if(currentPage<=totalPageCount){
            		mFooterView.showPrompt(0);
				}else{
					mFooterView.showPrompt(2);
				}
            }else{
            	mListView.setVisibility(View.GONE);
				mEmptyLayout.setVisibility(View.VISIBLE);
            }
    		break;
    	}
    }
    
    /**
     * Before the first reply, totalPageCount is 0, so nothing is requested; afterwards this
     * fetches currentPage only while it does not pass the last page.
     */
    protected void loadMoreDate(){
    	if (currentPage<=totalPageCount){
            getCommentList(getListNewsId, currentPage);
    	}			
    }
	
    private class CommentListAdapter extends BaseListAdapter{
    	
    	private Context context;
    	
		public CommentListAdapter(Context context) {
            super(context);
            this.context = context;
        }

		/**
		 * Reuses the recycled row and its tagged ViewHolder when one is passed in; otherwise it
		 * inflates a new row and caches its views.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
               holder = new ViewHolder();
               convertView = LayoutInflater.from(mContext).inflate(
            		   R.layout.comment_list_item_layout, null);
               holder.name = (TextView) convertView.findViewById(R.id.comment_user);
               holder.time = (TextView) convertView.findViewById(R.id.comment_time);
               holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
               holder.content = (TextView) convertView.findViewById(R.id.comment_content);
               convertView.setTag(holder);
            } else {
               holder = (ViewHolder) convertView.getTag();
            }
            Comment comment = (Comment)getItem(position);
            holder.name.setText(comment.userName);
            holder.time.setText(comment.updateTime);
            // Converts the comment's rating with Float.valueOf before setting the row's RatingBar.
            holder.rating.setRating(Float.valueOf(comment.rating));
            holder.content.setText(comment.content);
            return convertView;
        }
    }
    
    /**
     * Static holder caching one row's name, time, rating and content views.
     */
    private static class ViewHolder {
        private TextView name;
        private TextView time;
        private RatingBar rating;
        private TextView content;
     }
}
