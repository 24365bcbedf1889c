/*
 * Lists travel agencies from a first page of results passed in by the search screen, and fetches
 * further pages when the list footer is tapped. onCreate reads the list, record count, page count,
 * search key and flag from the intent. init then builds the footer and views, and getInfo installs
 * the adapter and adds the footer when there is more than one page. A footer tap runs getAgency on
 * a worker thread with the Base64 form of the key and currPage. That thread stores the parsed list
 * and counts in fields and posts a message. The handler then updates the adapter, title count and
 * footer on the main thread.
 */
package cn.solderix.android.bjly.activity.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.adapter.AgentAdapter;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.model.Agent;
import cn.solderix.android.bjly.net.HttpManager;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.AgentResponseMessage;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;

/**
 * 查询旅游代理商ResultActivity
 */
public class AgencyResultActivity extends BaseActivity {

	private ArrayList<Agent> agencyList = null;
	private String flag;
	private ListView agencyListView;
	
	private ListView guideListView;
	private ClipboardManager clipBoard = null;
	/**
	 * Next page to request; it starts at 2 because page 1 arrives through the intent. It grows by
	 * one after each non-empty response and goes back to 2 when the footer is removed.
	 */
	private int currPage = 2;
	/**
	 * Starts from the intent and is replaced by the page count of each non-empty response.
	 */
	private int pages;// 记录总页数
	private String searchKey = null;
	private AgentAdapter agencyAdapter = null;
	private View loadMoreView; // footView	
	private CustomLoadingDialog customLoadingDialog = null;
	private String TAG = AgencyResultActivity.this.getClass().getSimpleName();
	
	private TextView resultCount;
	/**
	 * When the adapter's count reaches this total, the footer is removed.
	 */
	private int recordCount;
	
	/**
	 * Message codes: 0 carries the non-empty list from getAgency. 1 covers an empty body, a server
	 * error message or a parse exception. 2 means the response had no agents.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(customLoadingDialog != null && customLoadingDialog.isShowing()){
				customLoadingDialog.dismiss();
			}
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<Agent> agentList = (ArrayList<Agent>) msg.obj;
				if (agentList != null && agentList.size() != 0) {
					currPage += 1;
					if (agencyAdapter != null) {
						// The adapter is given the agencyList field, which getAgency set to the
						// same list it put in msg.obj.
						agencyAdapter.setmList(agencyList);
						
						agencyAdapter.notifyDataSetChanged();
						// For key "abc" and 20 rows the title reads "abc(20条)".
						resultCount.setText(searchKey
								+ "(" + agencyAdapter.getCount() + "条)");
						// Once the rows shown equal recordCount no page is left, so the footer
						// goes away.
						if(recordCount == agencyAdapter.getCount()){
							removeAgentFooter();
						}
					}
				}

			} else if (1 == msg.what) {
				showToast("没有找到与您搜索内容相关的信息，请重试");
			}else if (2 == msg.what) {
				showToast(getString(R.string.search_result_empty));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agency_result_view);
		Intent intent = getIntent();
		// Must be a non-null list, since getInfo calls size() on it right away.
		agencyList = (ArrayList<Agent>) this.getIntent().getSerializableExtra("agencyList");
		flag = intent.getStringExtra(AgencyVerifyActivity.SEARCH_FLAG);
		// Both counts default to 0 when the extras are absent, which keeps the footer out in
		// getInfo.
		recordCount = intent.getIntExtra("recordCount", 0);
		pages = intent.getIntExtra("pages", 0);
		searchKey = intent.getStringExtra("searchKey");
		init();
		getInfo();
		clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * 初始化
	 */
	private void init() {
		initFooterView();
		findViewById(R.id.action_bar_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);
		customLoadingDialog = new CustomLoadingDialog(this, Constants.LOADING_CONTENTS, false);
		
		agencyListView = (ListView) findViewById(R.id.agentListView);
		agencyListView.setFastScrollEnabled(true);
		agencyListView.setVerticalScrollBarEnabled(false);		
		resultCount = (TextView)findViewById(R.id.action_bar_title);
	}
	
	private void initFooterView(){
		// Inflated without a parent so it can be attached as a list footer in getInfo.
		loadMoreView = LayoutInflater.from(this).inflate(R.layout.loadmore, null);
		loadMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With pages 3, taps request pages 2 and 3. Once currPage reaches 4, a tap removes
				// the footer and shows the empty-result toast instead.
				if (currPage <= pages) {
					// Both recognised flags send the same request; any other flag makes the tap do
					// nothing.
					if (AgencyVerifyActivity.TOUR_GUIDE_FLAG.equals(flag)) {
						// The key is encoded from its bytes in the platform default charset.
						getAgency(Base64.encode(searchKey.getBytes()));
					} else if ("agency".equals(flag)) {
						getAgency(Base64.encode(searchKey.getBytes()));
					}
				} else {
					removeAgentFooter();
					showToast(getString(R.string.search_result_empty));
				}

			}
		});
	}
	
	private void removeAgentFooter(){
		// The guard skips both the removal and the reset of currPage when no footer is attached,
		// such as for a single-page result.
		if(agencyListView.getFooterViewsCount() > 0){
			agencyListView.removeFooterView(loadMoreView);
			currPage = 2;
		}
	}
	

	/**
	 * 从网络获取数据
	 * 
	 * @param searchKey
	 */
	private void getAgency(final String searchKey) {
		// Shown only if not already up; the handler dismisses it for every outcome the thread
		// reports.
		if(customLoadingDialog != null && !customLoadingDialog.isShowing()){
			customLoadingDialog.show();
		}
		new Thread() {

			public void run() {
				List<RequestParameter> parameter = new ArrayList<RequestParameter>();
				parameter.add(new RequestParameter("requset", "resource"));
				parameter.add(new RequestParameter("act", "travel_agency"));
				parameter.add(new RequestParameter("keyword", searchKey));
				// currPage is read when the thread runs, so the request matches the page the
				// handler will count as loaded.
				parameter.add(new RequestParameter("Pagenum", String
						.valueOf(currPage)));
				String resultJson = HttpManager.doGet("http://s.tourism.example/app/resource.php", parameter,
						AgencyResultActivity.this);
				// An empty body is reported with code 1, the same as a server error message.
				if (StringUtil.isNotEmpty(resultJson)) {
					AgentResponseMessage agencyResponseMessage = new AgentResponseMessage();
					try {
						agencyResponseMessage.parseResponse(resultJson);
						String errMsg = agencyResponseMessage.getMessage();
						// A non-empty message in the parsed response counts as a server error.
						if (StringUtil.isEmpty(errMsg)) {
							agencyList = agencyResponseMessage.getAgentList();
							if (agencyList != null && agencyList.size() > 0) {
								
								// Both totals are overwritten from each page, so the footer check
								// uses the latest values.
								recordCount = agencyResponseMessage.getRecordCount();								
								pages = agencyResponseMessage.getPageSize();

								Log.d(TAG, "recordCount--->" + recordCount
										+ "  pages--->" + pages);
								Log.d(TAG, "guideList size:" + agencyList.size());
								Message message = handler.obtainMessage();
								message.what = 0;
								message.obj = agencyList;
								handler.sendMessage(message);
							}else{
								Log.d(TAG, "sendEmptyMessage(2)");
								handler.sendEmptyMessage(2);
							}
						} else {
							Log.d(TAG, "sendEmptyMessage(1)");
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				} else {
					// 进行错误提示
					Log.d(TAG, "else sendEmptyMessage(2)");
					handler.sendEmptyMessage(1);
				}

			}
		}.start();

	}

	/**
	 * 获取界面信息
	 */
	private void getInfo() {
		
		// The title count comes from the list passed in, before any further page is fetched.
		resultCount.setText(searchKey + "(" + agencyList.size()+"条)");
		// Added before the adapter is set, and only when more than one page exists.
		if (pages > 1 && loadMoreView != null) {
			agencyListView.addFooterView(loadMoreView);
		}
		
		agencyAdapter = new AgentAdapter(this, agencyList);
		agencyListView.setAdapter(agencyAdapter);
		agencyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long click unconsumed, so it has no effect here.
				return false;
			}
		});
	}
	
}
