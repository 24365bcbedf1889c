/*
 * Shows a paged list of magazine issues grouped by year and month. onCreate requests page 1 and
 * shows a loading dialog. Each list reply passes through resolveList, which inserts a header entry
 * before the first issue of each new month, and then replaces or extends the adapter's data.
 * pageNumber only advances when the server reports another page, and loadMoreDate, guarded by
 * isLoading, fetches it. Tapping an issue requests its detail, picks image sizes by screen width,
 * and opens RambleDetailActivity.
 */
package cn.solderix.android.bjly.activity.ramble;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.adapter.BaseListAdapter;
import cn.solderix.android.bjly.base.BaseListActivity;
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
 * 漫步北京杂志列表
 * 
 * 
 */
public class RambleActivity extends BaseListActivity {
	private static final String TAG = "RambleActivity";

	// request code
	private static final int REQUEST_LIST = 100;
	/**
	 * REQUEST_LIST and REQUEST_DETAIL let the shared callback tell list replies from detail
	 * replies.
	 */
	private static final int REQUEST_DETAIL = 101;

	// UI
	private View mEmptyView;
	private ListView mListView;
	private MyAdapter mAdapter;
	private FooterView mFooterView;
	/**
	 * Page to request next. It still equals the page just loaded when its reply is handled,
	 * because it is incremented only afterwards; the value 1 there means replace the list rather
	 * than append to it.
	 */
	private int pageNumber = 1; // 页码
	private boolean isPage; // 是否有下一页
	private boolean isLoading; // 是否正在加载下一页
	/**
	 * Keys are trimmed year-month strings that already have a header. The map survives across
	 * pages, so a month split over two pages gets only one header; it is cleared when page 1 is
	 * loaded.
	 */
	private HashMap<String, String> mTimeMap = new HashMap<String, String>(); // 已显示的年月分类

	private CustomLoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ramble_layout);

		initViews();

		getMagezineFromServer(pageNumber, false);

		// The request is sent with isShowDialog false, so the loading dialog for the first page is
		// shown here instead.
		if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		mLoadingDialog = new CustomLoadingDialog(getParent(), "", false);

		mEmptyView = (View) findViewById(R.id.empty_view);
		mListView = (ListView) findViewById(android.R.id.list);

		mFooterView = (FooterView) getLayoutInflater().inflate(R.layout.loadmore, null);
		mFooterView.setVisibility(View.GONE);
		mListView.addFooterView(mFooterView);

		mAdapter = new MyAdapter(this);// init Adapter
		mListView.setAdapter(mAdapter);
		mListView.setDivider(getResources().getDrawable(R.drawable.line_seperator));

		// The adapter's items line up with list positions, because the only extra row is the
		// footer at the end.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position at or past the item count is the footer row, which has no item.
				if (position >= mAdapter.getCount()) {
					return;
				}
				// Header rows carry no issue, so only real covers trigger a detail request.
				if (mAdapter.getItemViewType(position) != MyAdapter.TYPE_CATEGORY) {
					BookCover bookCover = (BookCover) mAdapter.getItem(position);

					if (bookCover != null) {
						getMagezineDetailFromServer(bookCover.issue);
					}
				}
			}
		});
	}

	private void getMagezineFromServer(int pageNumber, boolean isShowDialog) {
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();

		parameter.add(new RequestParameter("m", "wx"));
		parameter.add(new RequestParameter("c", "zmqnw"));
		parameter.add(new RequestParameter("a", "zmqnw_list"));
		parameter.add(new RequestParameter("page", String.valueOf(pageNumber)));

		startHttpRequst("GET", "http://s.travel-guide.example/m/index.php", parameter, isShowDialog, REQUEST_LIST);
	}

	/**
	 * Shows its own loading dialog and passes false for isShowDialog; the detail branch of the
	 * callback dismisses it.
	 */
	private void getMagezineDetailFromServer(int issue) {
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();

		parameter.add(new RequestParameter("m", "wx"));
		parameter.add(new RequestParameter("c", "zmqnw"));
		parameter.add(new RequestParameter("a", "zmqnw_show"));
		parameter.add(new RequestParameter("issue", String.valueOf(issue)));

		if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}

		startHttpRequst("GET", "http://s.travel-guide.example/m/index.php", parameter, false, REQUEST_DETAIL);
	}

	/**
	 * isLoading is cleared before any error check, so a failed page can be requested again by
	 * loadMoreDate; pageNumber is then unchanged and the same page is retried.
	 */
	@Override
	public void onCallbackFromThread(String result, int requestCode) {
		if (REQUEST_LIST == requestCode) {
			isLoading = false;
			BookListResponseMessage responseMessage = new BookListResponseMessage();
			responseMessage.parseResponse(result);

			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}

			String errMessage = responseMessage.getMessage();
			if (!TextUtils.isEmpty(errMessage)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
				return;
			}

			ArrayList<BookCover> coverList = responseMessage.getCoverList();
			isPage = responseMessage.getHasNext();
			if (coverList != null && coverList.size() > 0) {
				if (pageNumber == 1) {
					mAdapter.setData(resolveList(coverList));
				} else {
					mAdapter.addData(resolveList(coverList));
				}

				if (isPage) {
					pageNumber += 1;
					mFooterView.showPrompt(0);
				} else {
					mFooterView.showPrompt(2);
				}
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		}

		if (REQUEST_DETAIL == requestCode) {
			BookDetailResponseMessage responseMessage = new BookDetailResponseMessage();
			responseMessage.parseResponse(result);

			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}

			String errMessage = responseMessage.getMessage();
			if (!TextUtils.isEmpty(errMessage)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
				return;
			}

			BookDetail bookDetail = responseMessage.getBookDetail();
			if (bookDetail == null) {
				return;
			}

			// Widths below 640 use the first image set and widths from 640 to 720 use the second;
			// wider screens keep whatever urlArray and thumb the parser set. For example, 600
			// gives urlArrayCreate1, 700 gives urlArrayCreate2, and 1080 is left as parsed.
			int nScreenWidth = getWindowManager().getDefaultDisplay().getWidth();

			// 按屏幕宽度选择图片尺寸
			int length = bookDetail.detailViewList.size();
			// Sets the image URLs for every detail view.
			for (int i = 0; i < length; i++) {
				BookDetail.BookDetailViewData detail = bookDetail.detailViewList.get(i);

				if (nScreenWidth < 640) {
					detail.urlArray = detail.urlArrayCreate1;
				} else if (nScreenWidth >= 640 && nScreenWidth <= 720) {
					detail.urlArray = detail.urlArrayCreate2;
				}
			}

			if (nScreenWidth < 640) {
				bookDetail.thumb = bookDetail.thumbCreate1;
			} else if (nScreenWidth >= 640 && nScreenWidth <= 720) {
				bookDetail.thumb = bookDetail.thumbCreate2;
			}

			if (bookDetail != null) {
				Intent intent = new Intent(this, RambleDetailActivity.class);
				intent.putExtra("bookDetail", bookDetail);
				startActivity(intent);
			}
		}
	}

	/**
	 * 按年月分组，在每组前插入分类标题项
	 */
	private ArrayList<BookCover> resolveList(ArrayList<BookCover> coverList) {
		// Builds the adapter list with a header placed before the first cover of each unseen
		// month. For example, page 1 with months A, A, B gives [header A, A1, A2, header B, B1];
		// page 2 with B, C then gives [B2, header C, C1], since B is already in the map. Only the
		// map's keys are used.
		ArrayList<BookCover> newCoverList = new ArrayList<BookCover>();
		if (pageNumber == 1) {
			mTimeMap.clear();
		}
		HashMap<String, String> timeMap = mTimeMap;
		int size = coverList.size();
		for (int i = 0; i < size; i++) {
			BookCover bookCover = coverList.get(i);
			// Trimming keeps stray spaces from creating a second header for the same month.
			String time = bookCover.date_year_m.trim();
			if (timeMap.containsKey(time)) {
				newCoverList.add(bookCover);
			} else {
				BookCover category = new BookCover();
				category.isCategory = true;
				category.date_year_m = time;

				newCoverList.add(category);
				newCoverList.add(bookCover);

				timeMap.put(time, bookCover.toString());
			}
		}

		return newCoverList;
	}

	/**
	 * Every item is a BookCover; header entries are the ones with isCategory set, created by
	 * resolveList.
	 */
	class MyAdapter extends BaseListAdapter {
		private static final String TAG = "MyAdapter";

		public static final int TYPE_NORMAL = 1;
		public static final int TYPE_CATEGORY = 2;

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemViewType(int position) {
			BookCover bookCover = (BookCover) getItem(position);
			return bookCover.isCategory ? TYPE_CATEGORY : TYPE_NORMAL;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		/**
		 * Each branch reuses convertView only when its root id matches the layout it needs, and
		 * otherwise inflates a new one. A recycled row of the other kind is therefore never filled
		 * with the wrong fields.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookCover bookCover = (BookCover) getItem(position);

			if (getItemViewType(position) == TYPE_CATEGORY) {
				if (convertView == null || convertView.getId() != R.id.category) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.ramble_list_category_item_layout, null);
				}

				TextView categoryView = (TextView) convertView.findViewById(R.id.category);
				categoryView.setText(bookCover.date_year_m);
			} else {
				if (convertView == null || convertView.getId() != R.id.bookcover) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.ramble_list_item_layout, null);

					ViewHolder holder = new ViewHolder();

					holder.mThumb = (ImageView) convertView.findViewById(R.id.thumb);
					holder.mTitle = (TextView) convertView.findViewById(R.id.title);
					holder.mDesc = (TextView) convertView.findViewById(R.id.description);

					convertView.setTag(holder);
				}

				// This tag is always present, because cover rows are reused only when they were
				// inflated in the block above, which sets it.
				final ViewHolder holder = (ViewHolder) convertView.getTag();

				final String url = bookCover.thumb;

				// The tag records whether layout has finished. It was just set to false, so the
				// immediate load below runs on every bind with the view's current size, which is 0
				// before the first layout. The listener then runs once after layout, removes
				// itself, and loads again with the measured size.
				if (StringUtil.isNotEmpty(url)) {
					holder.mThumb.setTag(false);
					holder.mThumb.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							holder.mThumb.setTag(true);
							holder.mThumb.getViewTreeObserver().removeGlobalOnLayoutListener(this);

							// 在这里就可以获取到正确的宽和高了
							int width = holder.mThumb.getWidth();
							int height = holder.mThumb.getHeight();

							AsyncImageLoader.AsyncSetImage(holder.mThumb, url, width, height);
						}
					});

					boolean finishedLayout = (Boolean) holder.mThumb.getTag();

					if (!finishedLayout) {
						AsyncImageLoader.AsyncSetImage(holder.mThumb, url, holder.mThumb.getWidth(), holder.mThumb.getHeight());
					}
				} else {
					// Covers without a thumbnail URL show a bundled placeholder image.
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

	/**
	 * Loads the next page only if the last reply said more pages exist. isLoading keeps repeated
	 * triggers from sending the same page twice before the reply arrives.
	 */
	@Override
	protected void loadMoreDate() {

		if (isPage && !isLoading) {
			isLoading = true;
			getMagezineFromServer(pageNumber, false);
		}
	}

	/**
	 * The View parameter lets a layout click handler call this; it scrolls back to the first row.
	 */
	public void goTop(View v) {
		mListView.setSelection(0);
	}
}
