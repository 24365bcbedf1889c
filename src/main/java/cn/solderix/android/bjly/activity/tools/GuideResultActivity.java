/*
 * Lists guide search results handed over by the search screen and fetches further pages on demand.
 * onCreate reads the first page, the total count, the page count and the plain search key from the
 * Intent, then getInfo fills the list and adds a load-more footer when there is more than one
 * page. Tapping the footer Base64-encodes the key and calls getGuide, which queries the server on
 * a worker thread, stores the parsed fields and posts a result code to handler on the main thread.
 * handler advances currPage, refreshes the adapter and drops the footer once every record is
 * shown.
 */
package cn.solderix.android.bjly.activity.tools;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.adapter.GuideAdapter;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.model.Guide;
import cn.solderix.android.bjly.net.HttpManager;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.GuideResponseMessage;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;

public class GuideResultActivity extends BaseActivity {

	private ListView guideListView;
	private LinearLayout back;
	/**
	 * Starts as the first page from the Intent and is replaced by each page getGuide fetches,
	 * written on the worker thread before the message to handler is posted.
	 */
	private ArrayList<Guide> guideList = null;
	private TextView resultCount;
	/**搜索类型  导游还是领队**/
	private String flag;
	/**总记录数**/
	private int recordCount;
	/**总页数**/
	private int pages;
	private View loadMoreView;
	/**剪切板**/
	private ClipboardManager clipBoard = null;
	/**
	 * Next page to request; starts at 2 because the search screen already fetched page 1 and
	 * passed it in. handler increments it after a non-empty page, and removeGuideFooter resets it
	 * to 2.
	 */
	private int currPage = 2;
	/**
	 * Kept as plain text for the title; it is Base64-encoded again before each request.
	 */
	private String searchKey = null;
	
	private GuideAdapter guideAdapter = null;
	private CustomLoadingDialog customLoadingDialog = null;
	private String TAG = GuideResultActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_result_view);
		Intent intent = getIntent();
		guideList= (ArrayList<Guide>)(getIntent().getSerializableExtra("guideList"));
		flag = intent.getStringExtra(GuideVerifyActivity.SEARCH_FLAG);
		recordCount = intent.getIntExtra("recordCount", 0);
		pages = intent.getIntExtra("pages", 0);
		searchKey = intent.getStringExtra("searchKey");
		init();
		getInfo();
		clipBoard =(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	}
	
	private void init() {
		initFooterView();
		customLoadingDialog = new CustomLoadingDialog(this, Constants.LOADING_CONTENTS, false);
		guideListView = (ListView)findViewById(R.id.guideListView);
		guideListView.setFastScrollEnabled(true);
		guideListView.setVerticalScrollBarEnabled(false);
		resultCount = (TextView)findViewById(R.id.action_bar_title);
		findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);
		back = (LinearLayout)findViewById(R.id.action_bar_left);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initFooterView() {
		loadMoreView = LayoutInflater.from(this).inflate(R.layout.loadmore, null);
		loadMoreView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Once currPage passes pages, the click removes the footer instead of fetching;
				// e.g. with pages = 3, clicks request pages 2 and 3, and the next click (currPage
				// 4) removes the footer and shows the empty-result toast.
				if(currPage > pages) {
					if("guide".equals(flag)) {
						removeGuideFooter();
					} else if("agent".equals(flag)) {
					}
					showToast(getString(R.string.search_result_empty));
				} else {
					if("guide".equals(flag)) {
						getGuide(Base64.encode(searchKey.getBytes()));
					} else if("agent".equals(flag)) {
					}
				}
			}
		});
	}
	
	private void removeGuideFooter() {
		// Guarded by the footer count, so a second call does nothing and does not reset currPage
		// again.
		if(guideListView.getFooterViewsCount() > 0) {
			guideListView.removeFooterView(loadMoreView);
			currPage = 2;
		}
	}
	
	/**
	 * handler dismisses the loading dialog whatever code arrives: 0 with the page as obj when the
	 * response parses with no message and a non-empty list, 2 for an empty list, and 1 for an
	 * empty response, a server message or a parse failure.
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
				// currPage is read when the request is sent; handler advances it only after a
				// non-empty page arrives.
				parameter.add(new RequestParameter("Pagenum", String.valueOf(currPage)));
				String resultJson = HttpManager.doGet("http://s.travel-portal.example/app/resource.php", parameter, GuideResultActivity.this);
				if(StringUtil.isNotEmpty(resultJson)) {
					GuideResponseMessage guideResponseMessage = new GuideResponseMessage();
					try {
						guideResponseMessage.parseResponse(resultJson);
						String errMsg = guideResponseMessage.getMessage();
						if(StringUtil.isEmpty(errMsg)) {
							guideList = guideResponseMessage.getGuideList();
							if(guideList != null && guideList.size() > 0) {
								// These overwrite the totals from the Intent, so the footer check
								// in handler compares against the server's latest record count.
								recordCount = guideResponseMessage.getRecordCount();
								pages = guideResponseMessage.getPageSize();
								Log.d(TAG, "recordCount--->" + recordCount + "  pages--->" + pages);
								Log.d(TAG, "guideList size:" + guideList.size());
								Message message = handler.obtainMessage();
								message.what = 0;
								message.obj = guideList;
								handler.sendMessage(message);
							} else {
								Log.d(TAG, "sendEmptyMessage(2)");
								handler.sendEmptyMessage(2);
							}
						} else {
							Log.d(TAG, "sendEmptyMessage(2)");
							handler.sendEmptyMessage(1);
						}
					} catch(Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				} else {
					Log.d(TAG, "else sendEmptyMessage(2)");
					handler.sendEmptyMessage(1);
				}
			};
		}.start();
		
	}

	private void getInfo() {
		if("guide".equals(flag)) {
			guideListView.setVisibility(View.VISIBLE);
			resultCount.setText(searchKey + "(" + guideList.size() + "条" + ")");
			if(pages > 1 && loadMoreView != null) {
				// Added before setAdapter, as older ListView releases require for footers.
				guideListView.addFooterView(loadMoreView);
			}
		    guideAdapter = new GuideAdapter(this, guideList);
			guideListView.setAdapter(guideAdapter);
			guideListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					if(guideAdapter.getItem(position) != null) {
						new AlertDialog.Builder(GuideResultActivity.this)
						.setTitle("复制")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Guide guide = (Guide) guideAdapter.getItem(position);
								// Joins name, sex, card number, language and agency into one
								// space-separated line for the clipboard.
								StringBuilder sb = new StringBuilder();
								sb.append("导游/领队名称:")
								.append(guide.getName()).append(" ")
								.append("性别:")
								.append(guide.getSex()).append(" ")
								.append("导游/领队证号:").append(guide.getCardId())
								.append(" ").append("语种:")
								.append(guide.getLanguage()).append(" ")
								.append("隶属旅行社:").append(guide.getAgency());
								clipBoard.setText(sb.toString());
								Toast.makeText(GuideResultActivity.this, "已复制,长按输入框即可粘贴", Toast.LENGTH_LONG).show();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					}
					return false;
				}
			});
		} else if("agent".equals(flag)) {
		}
	}
	
	/**
	 * Created during construction on the main thread, so messages posted from getGuide's worker
	 * thread run on the UI thread, where views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(customLoadingDialog != null && customLoadingDialog.isShowing()) {
				customLoadingDialog.dismiss();
			}
			if(msg.what == 0) {
				List<Guide> searchList = (ArrayList<Guide>)msg.obj;
				if(searchList != null && searchList.size() != 0) {
					currPage ++;
					if(guideAdapter != null) {
						// The adapter receives guideList, which getGuide has just set to the
						// fetched page, and the title shows the adapter's count; when that count
						// equals recordCount the footer is removed, e.g. recordCount 15 with an
						// adapter count of 15.
						guideAdapter.setmList(guideList);
						guideAdapter.notifyDataSetChanged();
						resultCount.setText(searchKey + "(" + guideAdapter.getCount() + "条" + ")");
						if(recordCount == guideAdapter.getCount()) {
							removeGuideFooter();
						}
					}
				}
			} else if(1 == msg.what) {
				showToast("没有找到与您搜索内容相关的信息，请重试");
			} else if(2 == msg.what) {
				showToast(getString(R.string.search_result_empty));
			}
		}
		
	};
	
}
