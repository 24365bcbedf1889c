/*
 * Shows a paged list of navigation entries fetched over HTTP and opens a tapped entry's URL in
 * LoadUrlActivity. onCreate sets up the title bar and list, then requests page 1 with a progress
 * dialog. The base class hands each response to onCallbackFromThread, which appends the parsed
 * entries to navigationList, rebuilds the adapter while keeping the scroll position, advances
 * currPage and shows or hides the loading footer. loadMoreDate asks for the next page, without a
 * dialog, while hasMoreData holds. A response that yields no list shows an error in the footer if
 * rows already exist; otherwise the list is replaced by the empty view.
 */
package cn.solderix.android.bjly.activity.tools;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.main.LoadUrlActivity;
import cn.solderix.android.bjly.adapter.NavigationAdapter;
import cn.solderix.android.bjly.base.BaseListActivity;
import cn.solderix.android.bjly.model.Navigation;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.NavigationResponseMessage;
import cn.solderix.android.bjly.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NavigationActivity extends BaseListActivity{
	private static final String TAG = "NavigationActivity";
	/**
	 * Sent as the page size of every request, and compared with the server's record count to
	 * decide whether the footer stays and further pages are fetched.
	 */
	private static final int PAGE_SIZE = 30;
	private TextView title;
	private ImageView back;
	private ListView listView;
	private View mFooterView;
	private NavigationAdapter navigationAdapter;
	private ArrayList<Navigation> navigationList = new ArrayList<Navigation>();
	/**
	 * One-based number of the next page to request; it advances only after a page parses, so a
	 * page that fails is requested again on the next load.
	 */
	private int currPage = 1;
	/**
	 * Record count from the last successful response; it drives both resolveFooterView and
	 * hasMoreData.
	 */
	private int recordCount;
	private View mEmptyView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_list_layout);
		
		title = (TextView)findViewById(R.id.title_content);
		title.setText(R.string.tool_navigation);
		back = (ImageView)findViewById(R.id.title_left_button);
		back.setImageResource(R.drawable.ic_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mFooterView = LayoutInflater.from(this).inflate(R.layout.loadingmore,null);
		
		listView = (ListView)findViewById(android.R.id.list);
		listView.setFastScrollEnabled(true);
		listView.setVerticalScrollBarEnabled(false);
		//设置添加底部 
		listView.addFooterView(mFooterView);
		// Adding the footer before any adapter is set and removing it at once lets later
		// addFooterView calls in resolveFooterView work, since older platform versions accept a
		// footer after setAdapter only if one was added before it.
		listView.removeFooterView(mFooterView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(NavigationActivity.this,LoadUrlActivity.class);				
 			    Navigation navigation = (Navigation)navigationAdapter.getItem(position);
 			    intent.putExtra("title",navigation.getTitle());
 			    intent.putExtra("url", navigation.getURL());
 				startActivity(intent);
			}});
		mEmptyView = (View) findViewById(R.id.empty_view);
		getNavigationFromServer(true);
	}
	
	private void getNavigationFromServer(boolean showProgressDialog){
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		// For the second load this sends pagerecords=30 and pageno=2.
		parameter.add(new RequestParameter("pagerecords", String.valueOf(PAGE_SIZE)));
		parameter.add(new RequestParameter("pageno", String.valueOf(currPage)));
		startHttpRequst("GET", "http://travel.example/listsites",parameter,showProgressDialog);
	}
	
	@Override
	public void onCallbackFromThread(String resultJson) {
		ArrayList<Navigation> naviList = parseNavigationList(resultJson);
		if(naviList != null){
			navigationList.addAll(naviList);
			// setAdapter resets scrolling, so the first visible position and its pixel offset are
			// saved first and restored by setSelectionFromTop; appending a page then does not jump
			// the list back to the top.
			int firstPos = listView.getFirstVisiblePosition();
			View firstChild = listView.getChildAt(0);
			int top = firstChild == null ? 0 : firstChild.getTop();
			// A new adapter over the whole accumulated list is built for every page, rather than
			// notifying the old one.
			navigationAdapter = new NavigationAdapter(NavigationActivity.this, navigationList);
			listView.setAdapter(navigationAdapter);
			listView.setSelectionFromTop(firstPos, top);
			currPage++;
			resolveFooterView();
		}else{
			// A null list means an empty body or a response that carried a message.
			if(listView.getCount()>0){
				if(listView.getFooterViewsCount()>0){
					showFooterError();
				}
			}else{
				mEmptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Returns null unless the body is non-empty and the parsed message is empty; recordCount is
	 * updated only in that success case.
	 */
	private ArrayList<Navigation> parseNavigationList(String resultJson){
		ArrayList<Navigation> naviList = null;
		if (StringUtil.isNotEmpty(resultJson)) {
			NavigationResponseMessage navigationResponseMessage = new NavigationResponseMessage();
            navigationResponseMessage.parseResponse(resultJson);
            String errMsg = navigationResponseMessage.getMessage();
            if (TextUtils.isEmpty(errMsg) ) {
				naviList = navigationResponseMessage.getNavigationList();
				recordCount = navigationResponseMessage.getRecordCount();
			}
		}
		return naviList;
	}
	
    private void resolveFooterView() {
		// For example, a recordCount of 45 is at least 30, so the footer is kept, while 12 removes
		// it. The footer count checks stop the same footer from being added or removed twice.
		if (PAGE_SIZE <= recordCount) {
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(mFooterView);
			}
		} else {
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(mFooterView);
			}
		}
	}
    
	/** The loading items of list view prompt，显示加载更多项 */
	private void showFooterPrompt() {
		if (mFooterView != null) {
			mFooterView.findViewById(R.id.loading_prompt).setVisibility(View.VISIBLE);
			mFooterView.findViewById(R.id.loading_error).setVisibility(View.GONE);
		}
	}

	private void showFooterError() {
		if (mFooterView != null) {
			mFooterView.findViewById(R.id.loading_prompt).setVisibility(View.GONE);
			mFooterView.findViewById(R.id.loading_error).setVisibility(View.VISIBLE);
		}
	}

	// have more data or not
	private boolean hasMoreData() {
		return (PAGE_SIZE <= recordCount);
	}

	@Override
	protected void loadMoreDate() {
		 if(hasMoreData()){
		    showFooterPrompt();
			getNavigationFromServer(false);
		 }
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
