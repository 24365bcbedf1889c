/*
 * Shows a guide search form. A tap on search checks for a non-empty key and a network,
 * Base64-encodes the key and fetches one page of results on a worker thread. The reply is parsed
 * by GuideResponseMessage, and the outcome goes to handler on the main thread as message 0, 1 or
 * 2. Message 0 opens GuideResultActivity with the list, the counts, the search flag and the typed
 * key. Message 1 covers a missing reply, a server message or a parse failure, and message 2 an
 * empty list. The worker writes guideList, recordCount and pages before it sends message 0, so the
 * handler reads the new values.
 */
package cn.solderix.android.bjly.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.main.HomeActivity;
import cn.solderix.android.bjly.activity.tools.GuideResultActivity;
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

public class GuideVerifyFragment extends BaseFragment implements View.OnClickListener {
	
	public static final String SEARCH_FLAG = "searchFlag";
	/**
	 * 导游的标识
	 */
	public static final String TOUR_GUIDE_FLAG = "guide";
	/**
	 * 旅行社的标识
	 */
	public static final String TRAVEL_GUIDE_FLAG = "agent";
	
	private View rootView;
	private HomeActivity mActivity;
	
	/**
	 * Written on the worker thread and read by the handler only after message 0 is sent.
	 */
	private int pages,recordCount;
	private LinearLayout mActionBarLeftLayout;
	private LinearLayout mActionBarRightLayout;
	private TextView actionBarTitleView;
	
	/**
	 * Not reassigned in this class, so results are always opened with the guide flag.
	 */
	private String searchFlag = TOUR_GUIDE_FLAG;
	
	/**
	 * 文字标题
	 */
	private TextView tour_travel_guide_title = null;
	/**
	 * 搜索栏标题
	 */
	private TextView tour_travel_searchTitle = null;
	/**
	 * 搜索文本框
	 */
	private EditText tour_travel_guide_searchEdit = null;
	/**
	 * 搜索按钮
	 */
	private Button tour_travel_guide_search = null;
	/**搜索到的导游集合*/
	private ArrayList<Guide> guideList;
	/**进度条*/
	private CustomLoadingDialog customLoadingDialog;
	private String TAG = "GuideVerifyFragment";
	/**
	 * Sent as "Pagenum", so each search asks for page 1.
	 */
	private String number = "1";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.verify_guide_query, null);
		
		initGuide();
		setTourOrTravel(R.string.tool_guide,R.string.tour_guides,R.string.query_guide_hint);
		
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (HomeActivity) activity;
	}
	
	private void initGuide(){
		customLoadingDialog = new CustomLoadingDialog(getActivity(), Constants.LOADING_CONTENTS,
				false);
		
		rootView.findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);
		mActionBarLeftLayout = (LinearLayout) rootView.findViewById(R.id.action_bar_left);
		mActionBarLeftLayout.setOnClickListener(this);
		
		actionBarTitleView = (TextView)rootView.findViewById(R.id.action_bar_title);
		actionBarTitleView.setText(getResources().getString(R.string.tool_guide));
		rootView.findViewById(R.id.action_bar_button).setVisibility(View.GONE);
		
		tour_travel_guide_title = (TextView) rootView.findViewById(R.id.title_content);
		tour_travel_searchTitle = (TextView) rootView.findViewById(R.id.tour_travel_searchTitle);
		tour_travel_guide_searchEdit = (EditText) rootView.findViewById(R.id.tour_travel_guide_searchEdit);
		// Focus stores the hint in the tag and clears it, and losing focus puts the stored hint
		// back.
		tour_travel_guide_searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView =(EditText)v;
				if(hasFocus){
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				}else{
					textView.setHint((String) textView.getTag());
				}
			}
		});
		
		tour_travel_guide_search = (Button) rootView.findViewById(R.id.tour_travel_guide_search);
		tour_travel_guide_search.setOnClickListener(this);
	}
	
	/**
	 * 设置导游旅行社
	 */
	private void setTourOrTravel(final int guideTitle, final int searchTitle, final int editHint){
		if(tour_travel_guide_title != null){
			tour_travel_guide_title.setText(guideTitle);
		}
		if(tour_travel_searchTitle != null){
			tour_travel_searchTitle.setText(searchTitle);
		}
		if(tour_travel_guide_searchEdit != null){
			tour_travel_guide_searchEdit.setHint(editHint);
		}
	}

	/**
	 * Created when the fragment is constructed, so messages are handled on the main thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the isAdded check, so it closes even when the page is
			// gone.
			if(customLoadingDialog != null && customLoadingDialog.isShowing()){
				customLoadingDialog.dismiss();
			}
			// 用户已离开该页面，不再打开结果页或提示
			if (!isAdded()) {
				return;
			}
			if (msg.what == 0) {
				ArrayList<Guide> guideList = (ArrayList<Guide>) msg.obj;
				Bundle bundle = new Bundle();
				bundle.putSerializable("guideList", guideList);
				Intent intent = new Intent(getActivity(), GuideResultActivity.class);
				intent.putExtras(bundle);
				intent.putExtra(SEARCH_FLAG, searchFlag);
				intent.putExtra("recordCount", recordCount);
				intent.putExtra("pages", pages);
				// 传递搜索的内容
				intent.putExtra("searchKey",tour_travel_guide_searchEdit.getText().toString().trim());
				startActivity(intent);
			} else if (1 == msg.what) {
				showToast("没有找到与您搜索内容相关的信息，请重试");
			}  else if (2 == msg.what) {
				showToast(getString(R.string.search_result_empty));
			}
		}
	};
	
	private void getGuide(final String searchKey){
		if (customLoadingDialog != null && !customLoadingDialog.isShowing()) {
			customLoadingDialog.show();
		}
		// The network call and parsing run here, off the main thread.
		new Thread() {

			@Override
			public void run() {
				List<RequestParameter> parameter = new ArrayList<RequestParameter>();
				parameter.add(new RequestParameter("requset", "resource"));
				parameter.add(new RequestParameter("act", "tour_guide"));
				parameter.add(new RequestParameter("keyword", searchKey));
				parameter.add(new RequestParameter("Pagenum", number));
				String resultJson = HttpManager
						.doGet("http://s.tourism.example/app/resource.php", parameter,
								getActivity());
				// A null or empty reply leads to message 1.
				if (StringUtil.isNotEmpty(resultJson)) {
					GuideResponseMessage guideResponseMessage = new GuideResponseMessage();
					try {
						guideResponseMessage.parseResponse(resultJson);
						String errMsg = guideResponseMessage.getMessage();
						// Any message from the server means message 1, even when a list came back.
						if (StringUtil.isEmpty(errMsg)) {
							guideList = guideResponseMessage.getGuideList();
							if(guideList != null && guideList.size() > 0){
								recordCount = guideResponseMessage.getRecordCount();
								pages = guideResponseMessage.getPageSize();
								Message message = handler.obtainMessage();
								message.what = 0;// 加载成功
								message.obj = guideList;
								handler.sendMessage(message);
							}else{
								handler.sendEmptyMessage(2);
							}
						}else{
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}else{
					handler.sendEmptyMessage(1);
				}
			}

		}.start();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			mActivity.showMenu();
		break;
		case R.id.tour_travel_guide_search://导游查询
			
			String searchNewKey = tour_travel_guide_searchEdit.getText().toString().trim();
			
			// An empty or blank key shows a prompt and sends no request.
			if (StringUtil.isEmpty(searchNewKey)) {
				showToast(getString(R.string.tour_travel_ts));
				return;
			}
			// Without a network, no request is made and no message reaches the handler.
			if (CheckNetWorkUtil.checkNetWork(getActivity())) {
				
				// The key is encoded from its bytes in the platform default charset.
				getGuide(Base64.encode(searchNewKey.getBytes()));
			}
			break;	
		default:
			break;
		}
		
	}

	
	
}
