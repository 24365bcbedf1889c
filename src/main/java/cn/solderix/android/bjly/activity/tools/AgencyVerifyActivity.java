/*
 * Search screen for travel agencies. The user types a keyword, and when it is non-empty and a
 * network is available, getAgency fetches the first page on a worker thread. The thread stores the
 * parsed list, record count and page count in fields and posts a message. On success the handler
 * opens AgencyResultActivity with those values, the search flag and the trimmed key; any other
 * outcome shows a toast. The public constants are the extra name and flag values that
 * AgencyResultActivity reads back.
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
import cn.solderix.android.bjly.model.Agent;
import cn.solderix.android.bjly.model.Guide;
import cn.solderix.android.bjly.net.HttpManager;
import cn.solderix.android.bjly.net.utils.CheckNetWorkUtil;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.AgentResponseMessage;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;

/**
 * 旅行社/导游查询界面
 */
public class AgencyVerifyActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Extra name under which searchFlag is passed to AgencyResultActivity.
	 */
	public static final String SEARCH_FLAG = "searchFlag";//搜索标记
	public static final String TOUR_GUIDE_FLAG = "guide";//导游搜索标记
	public static final String TRAVEL_GUIDE_FLAG = "agent";//旅游代理搜索标记
	/**
	 * Sent to the result screen, which fetches more pages for this value and for TOUR_GUIDE_FLAG.
	 */
	private String searchFlag = "agency";//搜索标记
	private TextView tour_travel_agency_title = null;//界面标题
	private TextView tour_travel_searchTitle = null;//搜索标题
	private EditText tour_travel_agency_searchEdit = null;//搜索框
	private Button tour_travel_agency_search = null;//搜索按钮
	
	private CustomLoadingDialog customLoadingDialog;
	private ArrayList<Agent> agencyList; //查询到的数据
	private int pages; //查询到的页数
	private int recordCount; //查询到的数据行数
	private ImageView back; //返回箭头
	private String TAG = AgencyVerifyActivity.this.getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_agency_query);
		
		initGuide(); //初始化旅游/导游资料
		setTourOrTravel(R.string.tool_agent, R.string.tour_agencies, R.string.query_agency_hint);//旅游代理查询界面布局
		
	}

	/**
	 * Page sent with the first request; it is never reassigned, so this screen only asks for page
	 * 1 and the result screen asks for the rest.
	 */
	private String number = "1";
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can start an
	 * activity and show toasts. Code 0 carries a non-empty list. Code 1 covers an empty body, a
	 * server error message or a parse exception, and code 2 an empty agent list.
	 */
	Handler handler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			if(customLoadingDialog != null && customLoadingDialog.isShowing()){
				customLoadingDialog.dismiss();
			}
			if( msg.what ==0) {
				@SuppressWarnings("unchecked")
				ArrayList<Guide> guideList = (ArrayList<Guide>) msg.obj;
				Bundle bundle = new Bundle();
				// Stored under "agencyList", the name AgencyResultActivity reads. recordCount and
				// pages are also sent so that screen can page on from 2.
				bundle.putSerializable("agencyList", guideList);
				Intent intent = new Intent(AgencyVerifyActivity.this,
						AgencyResultActivity.class);
				intent.putExtras(bundle);
				intent.putExtra(SEARCH_FLAG, searchFlag);
				intent.putExtra("recordCount", recordCount);
				intent.putExtra("pages", pages);
				// The plain trimmed text is passed on, not the Base64 form sent to the server; the
				// result screen encodes it again for each further page.
				intent.putExtra("searchKey", getTextValue());
				startActivity(intent);									
			}else if (1 == msg.what) {
				showToast("没有找到与您搜索内容相关的信息，请重试");
			}else if(2 == msg.what){
				showToast(getString(R.string.search_result_empty));
			}
			
		};
	};
	
	
	private String getTextValue(){
		return tour_travel_agency_searchEdit.getText().toString().trim();
	}
	
	/**
	 * 初始化旅游资料
	 */
	private void initGuide() {
		customLoadingDialog = new CustomLoadingDialog(this, Constants.LOADING_CONTENTS, false);
		tour_travel_agency_title = (TextView) findViewById(R.id.title_content);
		tour_travel_searchTitle = (TextView) findViewById(R.id.tour_travel_searchTitle);
		tour_travel_agency_searchEdit = (EditText) findViewById(R.id.tour_travel_agency_searchEdit);
		// On focus, the hint moves into the view's tag and is cleared; losing focus restores it.
		// getHint must not be null when focus arrives; setTourOrTravel sets it.
		tour_travel_agency_searchEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText tv = (EditText) v;
						if (hasFocus) {
							String hint = tv.getHint().toString();
							tv.setTag(hint);
							tv.setHint("");
						} else {
							tv.setHint((String) tv.getTag());
						}
					}
				});
		
		
		tour_travel_agency_search = (Button) findViewById(R.id.tour_travel_agency_search);
		tour_travel_agency_search.setOnClickListener(this);
		
		back = (ImageView)findViewById(R.id.title_left_button);
		// The back arrow shares onClick with the search button; its id routes it to finish().
		back.setImageResource(R.drawable.ic_back);
		back.setOnClickListener(this);
	}
	
	
	/**
	 * Takes three string resource ids. Each view is null-checked, so a layout lacking one of them
	 * just skips that step. onCreate calls it once with the agency title, search label and hint.
	 */
	private void setTourOrTravel(int guideTitle, int searchTitle, int editHint){
		if (tour_travel_agency_title != null) {
			tour_travel_agency_title.setText(guideTitle);
		}
		if (tour_travel_searchTitle != null) {
			tour_travel_searchTitle.setText(searchTitle);
		}
		if (tour_travel_agency_searchEdit != null) {
			tour_travel_agency_searchEdit.setHint(editHint);
		}
	}
	
	/**
	 * 从网络获取数据
	 * 
	 * @param searchKey
	 */
	private void getAgency(final String searchKey) {
		// Shown on the calling thread before the worker starts; the handler dismisses it in every
		// outcome.
		customLoadingDialog.show();
		new Thread() {

			public void run() {
				List<RequestParameter> parameter = new ArrayList<RequestParameter>();
				parameter.add(new RequestParameter("requset", "resource"));
				parameter.add(new RequestParameter("act", "travel_agency"));
				parameter.add(new RequestParameter("keyword", searchKey));
				// Always "1", so this request returns the first page of the results.
				parameter.add(new RequestParameter("Pagenum", number));
				String resultJson = HttpManager.doGet("http://s.tourism.example/app/resource.php", parameter,
						AgencyVerifyActivity.this);
				if (StringUtil.isNotEmpty(resultJson)) {
					AgentResponseMessage agencyResponseMessage = new AgentResponseMessage();
					try {
						agencyResponseMessage.parseResponse(resultJson);
						String errMsg = agencyResponseMessage.getMessage();
						// A non-empty message in the parsed response counts as a server error.
						if (StringUtil.isEmpty(errMsg)) {
							agencyList = agencyResponseMessage.getAgentList();
							if (agencyList != null && agencyList.size() > 0) {
								
								// Kept in fields for the handler, which reads them when it builds
								// the intent.
								recordCount = agencyResponseMessage.getRecordCount();								
								pages = agencyResponseMessage.getPageSize();
								// obtainMessage returns a message already targeted at handler.
								Message message = handler.obtainMessage();
								message.what = 0;
								message.obj = agencyList;
								handler.sendMessage(message);
							}else{
								handler.sendEmptyMessage(2);
							}
						} else {
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				} else {
					// 进行错误提示
					handler.sendEmptyMessage(1);
				}

			}
		}.start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.tour_travel_agency_search:
			// Trimmed, so input of only whitespace counts as empty and shows the prompt toast.
			String searchNewKey = tour_travel_agency_searchEdit.getText().toString().trim();
			if (StringUtil.isEmpty(searchNewKey)) {
				showToast(getString(R.string.tour_travel_ts));
			} else {
				// When checkNetWork returns false, no request is made.
				if(CheckNetWorkUtil.checkNetWork(this)){
					// The keyword goes out as the Base64 of the key's bytes in the platform
					// default charset.
					getAgency(Base64.encode(searchNewKey.getBytes()));
				}
			}
			break;
		}
	}


}
