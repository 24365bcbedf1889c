/*
 * Shows a paged list of magazine covers, with a header row inserted wherever a cover's date_year_m
 * first appears. onViewCreated builds the views and requests page 1. Each reply comes back through
 * onCallbackFromThread, where resolveList adds the headers before the rows reach MyAdapter.
 * Scrolling to the bottom calls loadMoreDate, and pageNumber, isPage and isLoading together decide
 * whether and which page is fetched next. Tapping a cover opens RambleDetailWebViewActivity, and a
 * detail reply opens RambleDetailActivity after picking image variants by screen width.
 */
package cn.solderix.android.bjly.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.main.HomeActivity;
import cn.solderix.android.bjly.activity.ramble.RambleDetailActivity;
import cn.solderix.android.bjly.activity.ramble.RambleDetailWebViewActivity;
import cn.solderix.android.bjly.adapter.BaseListAdapter;
import cn.solderix.android.bjly.model.BookCover;
import cn.solderix.android.bjly.model.BookDetail;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.BookDetailResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.BookListResponseMessage;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.widget.FooterView;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 玩北京杂志fragment
 */

public class PlayFragment extends BaseListFragment {

	private static final String TAG = "PlayFragment";

	/**
	 * Request codes passed to startHttpRequst and matched again in onCallbackFromThread to tell
	 * the list reply from the detail reply.
	 */
	private static final int REQUEST_LIST = 100; 
	private static final int REQUEST_DETAIL = 101; 
	
	private View mEmptyView;
	private View rootView;
	private ListView mListView;
	private MyAdapter mAdapter;
	private FooterView mFooterView;
	private HomeActivity mActivity;
	private CustomLoadingDialog mLoadingDialog;
	
	/**
	 * Next page to request; it starts at 1 and only advances after a non-empty page whose reply
	 * says another page exists.
	 */
	private int pageNumber = 1;
	/**
	 * Set from the last list reply's getHasNext; loadMoreDate fetches nothing while this is false.
	 */
	private boolean isPage;
	/**
	 * Set by loadMoreDate and cleared when a list reply arrives, so repeated scroll stops do not
	 * send overlapping page requests.
	 */
	private boolean isLoading;
	/**
	 * One past the last visible row index, kept by onScroll for the idle check in
	 * onScrollStateChanged.
	 */
	private int mLastItem;
	
	private LinearLayout mActionBarLeftLayout;
	private TextView actionBarTitleView,actionBarButton;
	private ImageView actionBarRightImage;

	// 滚动到列表底部并停止时加载下一页
	private AbsListView.OnScrollListener mListScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// view.getAdapter() counts the footer row too, so with 10 covers plus the footer,
			// showing rows 5 to 10 gives 5 + 6 = 11, equal to the count, and the next page is
			// requested.
			if (mLastItem == view.getAdapter().getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				loadMoreDate();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			mLastItem = firstVisibleItem + visibleItemCount;
		}
	};

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.play_fragment_layout, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		// initView must run first, because the reply handler uses mAdapter, mFooterView and
		// mLoadingDialog; the request passes false and relies on this fragment's own dialog
		// instead.
		getMagezineFromServer(pageNumber, false);
		if(mLoadingDialog != null && !mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a HomeActivity, since the menu button calls its showMenu; any other
		// host fails this cast.
		mActivity = (HomeActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView(){		
		mActionBarLeftLayout = (LinearLayout) rootView.findViewById(R.id.action_bar_left);
		mActionBarLeftLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.showMenu();
			}
		});
		
		actionBarRightImage = (ImageView)rootView.findViewById(R.id.action_bar_right_image);
		actionBarRightImage.setVisibility(View.INVISIBLE);
		
		actionBarTitleView = (TextView)rootView.findViewById(R.id.action_bar_title);
		actionBarTitleView.setText(getResources().getString(R.string.play_fragment_title));
		
	    actionBarButton = (TextView)rootView.findViewById(R.id.action_bar_button);
	    actionBarButton.setVisibility(View.GONE);
	    
		// One dialog is reused by both the list and the detail requests, and it is dismissed in
		// the reply handler.
		mLoadingDialog = new CustomLoadingDialog(getActivity(), "", false );
		mEmptyView = rootView.findViewById(R.id.empty_view);
		mListView = (ListView) rootView.findViewById(android.R.id.list);
		mFooterView = (FooterView) getActivity().getLayoutInflater().inflate(R.layout.loadmore, null);
		mFooterView.setVisibility(View.GONE);
		// The footer is added before setAdapter, so the list counts the footer row after the
		// adapter's rows.
		mListView.addFooterView(mFooterView);
		mAdapter = new MyAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setDivider(getResources().getDrawable(R.drawable.line_seperator));
		mListView.setOnScrollListener(mListScrollListener);
		
		//listview响应点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or beyond the adapter's count belong to the footer row, so taps on
				// it are ignored.
				if (position >= mAdapter.getCount()) {
					return;
				}
				int type = mAdapter.getItemViewType(position);
				// Header rows carry no cover data to open, so only normal rows start the detail
				// screen.
				if(type != MyAdapter.TYPE_CATEGORY) {
					BookCover bookCover = (BookCover) mAdapter.getItem(position);
					if(bookCover != null){
						Intent intent = new Intent(getActivity(),RambleDetailWebViewActivity.class);
						intent.putExtra("bookcover", bookCover);
						startActivity(intent);
					}
				}
			
			}
		});
	}
	
	//拿到杂志列表
	private void getMagezineFromServer(int pageNumber, boolean isShowDialog) {
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("m", "wx"));
		parameter.add(new RequestParameter("c", "zmqnw"));
		parameter.add(new RequestParameter("a", "zmqnw_list"));
		parameter.add(new RequestParameter("page", String.valueOf(pageNumber)));
		// The pageNumber argument shadows the field, so the page sent is whatever the caller
		// passes.
		startHttpRequst("GET", "http://s.travel-portal.example/m/index.php", parameter, isShowDialog, REQUEST_LIST);
	}

	//拿到杂志详情
	private void getMagezineDetailFromServer(int issue) {
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("m", "wx"));
		parameter.add(new RequestParameter("c", "zmqnw"));
		parameter.add(new RequestParameter("a", "zmqnw_show"));
		parameter.add(new RequestParameter("issue", String.valueOf(issue)));
		// Shows the dialog itself and passes false, the same way the first list load does.
		if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
		startHttpRequst("GET", "http://s.travel-portal.example/m/index.php", parameter, false, REQUEST_DETAIL);
	}

	@Override
	public void onCallbackFromThread(String resultJson, int requestCode) {
		if(REQUEST_LIST == requestCode) {
			// Cleared before parsing, so a failed or empty reply still lets the next scroll retry.
			isLoading = false;
			BookListResponseMessage bookListResponseMessage = new BookListResponseMessage();
			bookListResponseMessage.parseResponse(resultJson);
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			
			String errMessage = bookListResponseMessage.getMessage();
			// Any non-empty message counts as a failure and shows the generic network text rather
			// than the server's message.
			if (!TextUtils.isEmpty(errMessage)) {
				Toast.makeText(getActivity().getApplicationContext(),
						getResources().getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
				return;
			}
			ArrayList<BookCover> coverList = bookListResponseMessage.getCoverList();
			isPage = bookListResponseMessage.getHasNext();
			if (coverList != null && coverList.size() > 0) {
				// Page 1 replaces the adapter contents, and later pages are appended after the
				// rows already shown.
				if (pageNumber == 1) {
					mAdapter.setData(resolveList(coverList));
				} else {
					mAdapter.addData(resolveList(coverList));
				}
				if (isPage) {
					// The page counter moves forward only when more pages exist, so after the last
					// page loadMoreDate stops requesting.
					pageNumber = pageNumber + 1;
					mFooterView.showPrompt(0); // 数据还没有加载完
				} else {
					mFooterView.showPrompt(2); // 显示加载完成状态
				}
				
			} else {
				// An empty or missing cover list hides the list and shows the empty view instead.
				mEmptyView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		}
		
		
		if(REQUEST_DETAIL == requestCode) {
			BookDetailResponseMessage bookDetailResponseMessage = new BookDetailResponseMessage();
			bookDetailResponseMessage.parseResponse(resultJson);
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			
			String errMessage = bookDetailResponseMessage.getMessage();
			if (TextUtils.isEmpty(errMessage)) {
				BookDetail detail = bookDetailResponseMessage.getBookDetail();
				if (detail == null) {
					return;
				}
				
				//根据屏幕的大小设置显示不同分辨率的图片
				int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
				int length = detail.detailViewList.size();
				for(int i=0; i<length; i++) {
					BookDetail.BookDetailViewData data = detail.detailViewList.get(i);
					// Widths below 640 use the first variant set and 640 to 720 inclusive use the
					// second; for example, 480 picks urlArrayCreate1, 720 picks urlArrayCreate2,
					// and 1080 keeps the urls as parsed.
					if(screenWidth < 640) {
						data.urlArray = data.urlArrayCreate1;
					} else if(screenWidth >= 640 && screenWidth <= 720) {
						data.urlArray = data.urlArrayCreate2;
					}
				}
				if(screenWidth < 640) {
					detail.thumb = detail.thumbCreate1;
				} else if(screenWidth >= 640 && screenWidth<=720) {
					detail.thumb = detail.thumbCreate2;
				}
				
				if (detail != null) {
					Intent intent = new Intent(getActivity(), RambleDetailActivity.class);
					intent.putExtra("bookDetail", detail);
					startActivity(intent);
				}
			} else {
				Toast.makeText(getActivity().getApplicationContext(),
						getResources().getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
			}
		}
	
	}
	
	/**
	 * Builds the rows for one page: each cover whose trimmed date_year_m has not been seen yet is
	 * preceded by a new header. For example, covers dated A, A, B become header A, cover, cover,
	 * header B, cover. On later pages the headers already in the adapter seed the map, so a page
	 * that continues date B adds no second B header. Only the map's keys are read; the stored
	 * values are never used.
	 */
	private ArrayList<BookCover> resolveList(ArrayList<BookCover> coverList) {
		ArrayList<BookCover> newCoverList = new ArrayList<BookCover>();
		HashMap<String, String> timeMap = new HashMap<String, String>();
		// On page 1 the adapter is about to be replaced, so headers already in it must not
		// suppress new ones.
		if (pageNumber != 1) {
			for (int j = 0; j < mAdapter.getCount(); j++) {
				BookCover existing = (BookCover) mAdapter.getItem(j);
				if (existing != null && existing.isCategory) {
					timeMap.put(existing.date_year_m, existing.toString());
				}
			}
		}
		int size = coverList.size();
		for (int i = 0; i < size; i++) {
			BookCover cover = coverList.get(i);
			// Trimmed so that keys differing only by spaces share one header, and the header
			// stores the trimmed text.
			String time = cover.date_year_m.trim();
			if (timeMap.containsKey(time)) {
				newCoverList.add(cover);
			} else {
				BookCover categoryCover = new BookCover();
				categoryCover.isCategory = true;
				categoryCover.date_year_m = time;
				newCoverList.add(categoryCover);
				newCoverList.add(cover);
				timeMap.put(time, cover.toString());
			}
		}
		return newCoverList;
	}

	class MyAdapter extends BaseListAdapter {

		private static final String TAG = "MyAdapter";

		public static final int TYPE_CATEGORY = 2;
		public static final int TYPE_NORMAL = 1;

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemViewType(int position) {
			BookCover cover = (BookCover) getItem(position);
			// Header rows are the BookCover objects with isCategory set that resolveList inserts,
			// and getView and the click handler branch on this type.
			return cover.isCategory ? TYPE_CATEGORY : TYPE_NORMAL;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookCover bookCover = (BookCover) getItem(position);
			if (getItemViewType(position) == TYPE_CATEGORY) {
				// A recycled view is reused only when its root id matches the layout this row
				// needs; otherwise a fresh layout is inflated.
				if (null == convertView || convertView.getId() != R.id.category) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.ramble_list_category_item_layout, null);
				}
				TextView categoryView = (TextView) convertView.findViewById(R.id.category);
				categoryView.setText(bookCover.date_year_m);
			} else {
				if (null == convertView || convertView.getId() != R.id.bookcover) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.ramble_list_item_layout, null);
					ViewHolder holder = new ViewHolder();
					holder.mThumb = (ImageView) convertView.findViewById(R.id.thumb);						
					holder.mTitle = (TextView) convertView.findViewById(R.id.title);
					holder.mDesc = (TextView) convertView.findViewById(R.id.description);
					convertView.setTag(holder);
				}
				final ViewHolder holder = (ViewHolder) convertView.getTag();
				final String url = bookCover.thumb;
				if (StringUtil.isNotEmpty(url)) {
					// The tag records whether a layout pass has happened since this bind, because
					// before layout the thumb size may still be zero.
					holder.mThumb.setTag(Boolean.valueOf(false));
					holder.mThumb.getViewTreeObserver().addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									holder.mThumb.setTag(Boolean.valueOf(true));
									holder.mThumb.getViewTreeObserver().removeGlobalOnLayoutListener(this);
									int width = holder.mThumb.getWidth();
									int height = holder.mThumb.getHeight();
									AsyncImageLoader.AsyncSetImage(holder.mThumb, url, width, height);
								}
							});
					boolean finishedLayout = ((Boolean) holder.mThumb.getTag()).booleanValue();
					// The listener runs on a later layout pass, so the tag is normally still false
					// here, and the image is also requested at once with the current size.
					if (!finishedLayout) {
						AsyncImageLoader.AsyncSetImage(holder.mThumb, url, holder.mThumb.getWidth(),
								holder.mThumb.getHeight());
					}
				} else {
					// Covers without a thumb url get a bundled placeholder, so a recycled row does
					// not keep another cover's picture.
					holder.mThumb.setImageResource(R.drawable.attraction_detail_pic1);
				}
				holder.mTitle.setText(bookCover.title);
				holder.mDesc.setText(bookCover.desc);
			}
			
			return convertView;
		}

		class ViewHolder {
			ImageView mThumb;
			TextView mTitle;
			TextView mDesc;
		}
	}
	
	@Override
	protected void loadMoreDate() {
		if(isPage && !isLoading) {
			isLoading = true;
			getMagezineFromServer(pageNumber, false);
		}
	}
	
	public void goTop(View view) {
		// Jumps the list back to its first row.
		mListView.setSelection(0);
	}
	
}
