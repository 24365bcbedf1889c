/*
 * Search screen that looks up guides by keyword and opens GuideResultActivity when the first page
 * of results is found. The search button trims the input, rejects empty text and checks the
 * network, then passes the Base64-encoded key to getGuide, which queries the server for page "1"
 * on a worker thread. The worker stores the list, record count and page count in fields and posts
 * a code to handler. handler runs on the main thread, closes the loading dialog, and either starts
 * the result screen with those values or shows a toast.
 */
package cn.solderix.android.bjly.activity.tools;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.model.Guide;
import cn.solderix.android.bjly.net.HttpManager;
import cn.solderix.android.bjly.net.utils.CheckNetWorkUtil;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.GuideResponseMessage;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;

public class GuideVerifyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent key shared with GuideResultActivity for passing the search type; its values are
	 * TOUR_GUIDE_FLAG or TRAVEL_GUIDE_FLAG.
	 */
	public static final String SEARCH_FLAG = "searchFlag";
	/**导游查询**/
	public static final String TOUR_GUIDE_FLAG = "guide";
	/**领队查询**/
	public static final String TRAVEL_GUIDE_FLAG = "agent";
	/**
	 * Stays at TOUR_GUIDE_FLAG in this class, so the result screen takes its guide branch.
	 */
	private String searchFlag = TOUR_GUIDE_FLAG;
	private ImageView back;
	private TextView tour_travel_guide_title = null;
	private TextView tour_travel_searchTitle = null;
	private EditText tour_travel_guide_searchEdit = null;
	private Button tour_travel_guide_search = null;
	private CustomLoadingDialog customLoadingDialog;
	private String TAG = GuideVerifyActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_guide_query);
		initGuide();
		// Runs after initGuide so the views exist; the null checks skip any view the layout does
		// not contain.
		setTourOrTravel(R.string.tool_guide, R.string.tour_guides, R.string.query_guide_hint);
	}

	private String getTextValue() {
		return tour_travel_guide_searchEdit.getText().toString().trim();
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initGuide() {
		customLoadingDialog = new CustomLoadingDialog(this, Constants.LOADING_CONTENTS, false);
        tour_travel_guide_title = (TextView) findViewById(R.id.title_content);
        tour_travel_searchTitle = (TextView)findViewById(R.id.tour_travel_searchTitle);
        tour_travel_guide_searchEdit = (EditText)findViewById(R.id.tour_travel_guide_searchEdit);
        tour_travel_guide_searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// While the field has focus, its hint is moved into the view's tag and cleared;
				// when focus is lost the hint is restored from the tag, so focus must be gained
				// before it is lost for the tag to hold the hint.
				EditText textView = (EditText)v;
				if(hasFocus) {
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				} else {
					textView.setHint((String) textView.getTag());
				}
			}
		});
        tour_travel_guide_search = (Button)findViewById(R.id.tour_travel_guide_search);
        tour_travel_guide_search.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.title_left_button);
        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener(this);
	}
	
	private void setTourOrTravel(int guideTitle, int searchTitle, int editHint) {
		if(tour_travel_guide_title != null) {
			tour_travel_guide_title.setText(guideTitle);
		}
		if(tour_travel_searchTitle != null) {
			tour_travel_searchTitle.setText(searchTitle);
		}
		if(tour_travel_guide_searchEdit != null) {
			tour_travel_guide_searchEdit.setHint(editHint);
		}
	}
	
	/**
	 * Always the first page; GuideResultActivity requests later pages, starting from 2.
	 */
	private String number = "1";
	private ArrayList<Guide> guideList;
	private int recordCount;
	private int pages;
	
	/**
	 * Codes posted to handler: 0 with the list when the response parses with no message and holds
	 * at least one guide, 2 for an empty list, and 1 for an empty response, a server message or a
	 * parse failure.
	 */
	private void getGuide(final String searchKey) {
		if(customLoadingDialog != null && !customLoadingDialog.isShowing()) {
			customLoadingDialog.show();
		}
		new Thread() {
			public void run() {
				List<RequestParameter> parameter = new ArrayList<RequestParameter>();
				parameter.add(new RequestParameter("requset", "resource"));
				parameter.add(new RequestParameter("act", "tour_guide"));
				parameter.add(new RequestParameter("keyword", searchKey));
				parameter.add(new RequestParameter("Pagenum", number));
				String resultJson = HttpManager.doGet("http://s.travel-portal.example/app/resource.php", parameter, GuideVerifyActivity.this);
				if(StringUtil.isNotEmpty(resultJson)) {
					GuideResponseMessage guideResponseMessage = new GuideResponseMessage();
					try {
						guideResponseMessage.parseResponse(resultJson);
						String errMsg = guideResponseMessage.getMessage();
						if(StringUtil.isEmpty(errMsg)) {
							// Set before the message is posted; handler reads these fields when it
							// forwards them to the result screen.
							guideList = guideResponseMessage.getGuideList();
							if(guideList != null && guideList.size() > 0) {
								recordCount = guideResponseMessage.getRecordCount();
								pages = guideResponseMessage.getPageSize();
								Message message = handler.obtainMessage();
								message.what = 0;
								message.obj = guideList;
								handler.sendMessage(message);
							} else {
								handler.sendEmptyMessage(2);
							}
						} else {
							handler.sendEmptyMessage(1);
						}
					} catch(Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			};
		}.start();
		
	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(customLoadingDialog != null && customLoadingDialog.isShowing()) {
				customLoadingDialog.dismiss();
			}
			if(msg.what == 0) {
				ArrayList<Guide> guideList = (ArrayList<Guide>)msg.obj;
				Bundle bundle = new Bundle();
				bundle.putSerializable("guideList", guideList);
				Intent intent = new Intent(GuideVerifyActivity.this, GuideResultActivity.class);
				intent.putExtras(bundle);
				intent.putExtra(SEARCH_FLAG, searchFlag);
				intent.putExtra("recordCount", recordCount);
 				intent.putExtra("pages", pages);
				// The trimmed text is read again when the message is handled, and the plain text
				// is sent rather than the encoded key; the result screen encodes it itself for
				// later pages.
				intent.putExtra("searchKey", getTextValue());
				startActivity(intent);
			} else if(1 == msg.what) {
				showToast("没有找到与您搜索内容相关的信息，请重试");
			} else if(2 == msg.what) {
				showToast(getString(R.string.search_result_empty));
			}
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
				finish();
			break;
		case R.id.tour_travel_guide_search:
			String searchNewKey = tour_travel_guide_searchEdit.getText().toString().trim();
			
			if(StringUtil.isEmpty(searchNewKey)) {
				showToast(getString(R.string.tour_travel_ts));
			} else {
				// When the network check fails, no request is made here.
				if(CheckNetWorkUtil.checkNetWork(GuideVerifyActivity.this)) {
					getGuide(Base64.encode(searchNewKey.getBytes()));
				}
			}
			break;
			
		default:
			break;
		}
	}

}
