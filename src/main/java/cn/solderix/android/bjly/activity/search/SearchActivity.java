/*
 * Runs a search screen with a text field, a list of past searches and a two-page pager of theme
 * labels and hot labels, each of which opens the scenic-spot results screen. onResume sends two
 * label requests, and their replies come back through onCallbackFromThread, routed by request
 * code, which saves the labels to shared preferences as ';'-joined strings. Before any reply
 * arrives, the pager pages' first-layout listeners load those cached strings. mThemeLabels and
 * mThemeLabelMap are filled by either path and passed on by goSearch. The views that callbacks
 * touch are assigned while the PageAdapter is built in initView, so onCreate must run first.
 */
package cn.solderix.android.bjly.activity.search;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.scenicspots.ScenicSpotsMainActivity;
import cn.solderix.android.bjly.adapter.SearchHistoryAdapter;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.model.Label;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.LabelResponseMessage;
import cn.solderix.android.bjly.provider.SearchHistoryProvider;
import cn.solderix.android.bjly.widget.FixedLabelContainer;
import cn.solderix.android.bjly.widget.LabelContainer;
import cn.solderix.android.bjly.widget.ViewPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity {

	private static final String TAG = SearchActivity.class.getSimpleName();

	/**
	 * Request codes passed to startHttpRequst and matched again in onCallbackFromThread to tell
	 * the two replies apart.
	 */
	private static final int REQUEST_SCENIC_THEME_LABEL = 100;

	private static final int REQUEST_SCENIC_HOT_LABEL = 101;

	/**
	 * Selectors for getCachedLables, choosing which cached string to read.
	 */
	private static final int TYPE_THEME = 0;

	private static final int TYPE_HOT = 1;

	/**
	 * Theme names and theme ids are cached under two keys in the same order, so they can be paired
	 * again by index.
	 */
	private static final String KEY_THEME = "LABEL_THEME";
	private static final String KEY_THEME_ID = "LABEL_THEME_ID";

	private static final String KEY_HOT = "LABEL_HOT";

	private EditText mEditor;

	private ViewPageIndicator mIndicator;

	private ViewPager mViewPager;

	private ListView mSearchHistoryListView;
	private SearchHistoryAdapter mSearchHistoryAdapter;

	private View mScenicContainer;

	private View mScenicSpotsArea;

	private FixedLabelContainer mScenicSpots;

	private LabelContainer mHotLabel;

	private View mSearchEditRemoveView;
	private View mSearchHistoryContainer;

	/**
	 * Theme names in server or cache order; goSearch attaches them only when there is at least
	 * one.
	 */
	private String[] mThemeLabels;

	/**
	 * Maps theme name to theme id; if two labels share a name, the later id wins.
	 */
	private HashMap<String, String> mThemeLabelMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		initView();
	}

	/**
	 * Both label lists are requested again on every resume, and the history cursor is replaced so
	 * searches made since the last visit show up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getScenicThemeFromServer();
		getScenicLabelFromServer();
		mSearchHistoryAdapter.changeCursor(getHistoryWords());
	}

	/**
	 * Asks the history provider to clear its rows, resets the editor to its hint, hides the
	 * history panel and swaps in a fresh cursor so the list matches the store.
	 */
	public void onDeleteHistory(View v) {
		getContentResolver().delete(SearchHistoryProvider.CLEAR_HISTORY_URI,
				null, null);
		mEditor.setText("");
		mEditor.setHint(R.string.search_hint);
		mEditor.clearFocus();
		mSearchHistoryContainer.setVisibility(View.GONE);
		mSearchHistoryAdapter.changeCursor(getHistoryWords());
	}

	/**
	 * No selection is given, so the provider returns all it holds, newest first because rows are
	 * sorted by _id descending.
	 */
	private Cursor getHistoryWords() {
		String[] projection = new String[] { "_id", "keyword", "category" };
		StringBuilder where = new StringBuilder();

		Cursor c = getContentResolver().query(
				SearchHistoryProvider.CONTENT_URI, projection, null, null,
				"_id DESC");
		return c;
	}

	/**
	 * Empty keywords are skipped, which is the case for theme-only searches. An existing row with
	 * the same keyword blocks the insert, so a repeated search keeps its old _id and does not move
	 * to the top of the list.
	 */
	private void insertHistoryKeywords(String keyword) {
		if (!TextUtils.isEmpty(keyword)) {
			ContentValues values = new ContentValues();
			values.put("keyword", keyword);
			values.put("category", "jingqu");

			Cursor c = getContentResolver().query(
					SearchHistoryProvider.CONTENT_ID_URI,
					new String[] { "_id", "keyword" },
					"keyword = ?", new String[] { keyword }, null);
			// A null cursor is treated the same as no match, so the keyword is inserted.
			if (c == null || c.getCount() == 0) {
				getContentResolver().insert(SearchHistoryProvider.CONTENT_URI,
						values);
			}
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	public void onCallbackFromThread(String resultJson, int requestCode) {
		// A theme reply rebuilds the name list and the name-to-id map, caches both, then shows the
		// labels. A null or empty list leaves whatever is already shown.
		if (requestCode == REQUEST_SCENIC_THEME_LABEL) {
			ArrayList<Label> labelList = parseLabelList(resultJson);
			if (null != labelList && labelList.size() > 0) {
				// Cleared first so ids of themes the server no longer sends do not linger.
				mThemeLabelMap.clear();

				int size = labelList.size();
				String[] labels = new String[size];
				String[] ids = new String[size];
				for (int i = 0; i < size; i++) {
					Label label = labelList.get(i);
					mThemeLabelMap.put(label.labelName, label.labelId);
					labels[i] = label.labelName;
					ids[i] = label.labelId;
				}

				mThemeLabels = labels;

				saveLabels(labels, KEY_THEME);
				saveLabels(ids, KEY_THEME_ID);

				// Same display steps as the cached path in initView1, except that the width is not
				// set here.
				mScenicSpots.setColumns(4);
				mScenicSpots.setOnClickListener(mThemeListener);
				mScenicSpots.setLabel(labels);
				mScenicSpots.setVisibility(View.VISIBLE);

				// Expands the theme section whenever fresh labels arrive, even if the user had
				// collapsed it.
				mScenicContainer.setSelected(true);
				mScenicSpotsArea.setVisibility(View.VISIBLE);
			}

		} else if (requestCode == REQUEST_SCENIC_HOT_LABEL) {
			// Hot labels keep only their names; no id map is built for them.
			ArrayList<Label> labelList = parseLabelList(resultJson);
			if (null != labelList && labelList.size() > 0) {
				int size = labelList.size();
				String[] labels = new String[size];
				for (int i = 0; i < size; i++) {
					Label label = labelList.get(i);
					labels[i] = label.labelName;
				}
				mHotLabel.setLabel(labels);
				saveLabels(labels, KEY_HOT);
			}
		}
	}

	/**
	 * Returns null when the body is empty or the parsed message carries a non-empty error text.
	 * Callers skip null, and they also skip an empty list.
	 */
	private ArrayList<Label> parseLabelList(String resultJson) {
		ArrayList<Label> labelList = null;
		if (!resultJson.isEmpty()) {
			LabelResponseMessage labelResponseMessage = new LabelResponseMessage();
			labelResponseMessage.parseResponse(resultJson);

			String errMessage = labelResponseMessage.getMessage();
			if (errMessage.isEmpty()) {
				labelList = labelResponseMessage.getLabelList();
			}
		}
		return labelList;
	}

	private void initView() {
		// 隐藏左侧按钮
		findViewById(R.id.title_left_button).setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.title_content);
		title.setText(getTitle());

		mEditor = (EditText) findViewById(R.id.search_edit);
		// Every editor action searches, because actionId is not checked. Returning true consumes
		// the event even when the field is empty and nothing happens.
		mEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				String keyword = mEditor.getText().toString();
				if (keyword.length() > 0) {
					goSearch(keyword, "", "");
					mEditor.setText("");
					mEditor.setHint(R.string.search_hint);
					mEditor.clearFocus();
				}
				return true;
			}
		});
		mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText) v;
				// On focus, the current hint is kept in the view's tag and blanked. The history
				// panel and clear button appear only when the list has rows.
				if (hasFocus) {
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
					// 历史不为空，显示搜索历史
					if (mSearchHistoryListView.getCount() > 0) {
						mSearchHistoryContainer.setVisibility(View.VISIBLE);
						mSearchEditRemoveView.setVisibility(View.VISIBLE);
					}
				} else {
					mSearchHistoryContainer.setVisibility(View.GONE);
					mSearchEditRemoveView.setVisibility(View.GONE);
				}
			}
		});

		// Same steps as the editor action: search, then reset the field so focus loss hides the
		// history panel.
		TextView searchBtn = (TextView) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String keyword = mEditor.getText().toString();
				if (keyword.length() > 0) {
					goSearch(keyword, "", "");
					mEditor.setText("");
					mEditor.setHint(R.string.search_hint);
					mEditor.clearFocus();
				}
			}
		});

		mIndicator = (ViewPageIndicator) findViewById(R.id.view_pager_indicator);
		mIndicator.setIndicatorDrwable(R.drawable.viewpager_indicator_drawable_selector);
		// Two indicator points, matching PageAdapter.getCount.
		mIndicator.setPointCount(2);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		// Building the adapter assigns mHotLabel, mScenicContainer, mScenicSpotsArea and
		// mScenicSpots, which the server callbacks rely on.
		mViewPager.setAdapter(new PageAdapter(mViewPager));
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				mIndicator.setPoint(position);
			}
		});

		mSearchEditRemoveView = findViewById(R.id.search_edit_remove);
		// Clears the typed text and drops focus; the focus listener then hides this button as
		// well.
		mSearchEditRemoveView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mSearchHistoryContainer.setVisibility(View.GONE);
				mEditor.setText("");
				mEditor.setHint(R.string.search_hint);
				mEditor.clearFocus();
			}
		});

		mSearchHistoryContainer = findViewById(R.id.search_history_container);
		mSearchHistoryListView = (ListView) findViewById(R.id.search_history_list);
		// Initial cursor; onResume replaces it straight away.
		mSearchHistoryAdapter = new SearchHistoryAdapter(this,
				getHistoryWords());
		mSearchHistoryListView.setAdapter(mSearchHistoryAdapter);
		mSearchHistoryListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Each history row view is cast to TextView, and its text is searched as a
						// keyword.
						String keyWord = ((TextView) view).getText().toString();
						goSearch(keyWord, "", "");
						mEditor.setText("");
						mEditor.setHint(R.string.search_hint);
						mEditor.clearFocus();

					}
				});
	}

	/**
	 * A theme tap searches by theme id with no keyword. An unknown name gives "", so no theme
	 * extra is sent and no history row is written.
	 */
	private OnClickListener mThemeListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			String theme = ((TextView) view).getText().toString();
			goSearch("", getLabelId(theme), "");
		}

	};

	/**
	 * Hot labels are searched as plain keywords, so they do land in history.
	 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			String keyWords = ((TextView) view).getText().toString();
			goSearch(keyWords, "", "");
		}

	};

	/**
	 * Two fixed pages are inflated once and reused. instantiateItem attaches the same instance
	 * each time and destroyItem detaches it. Position 0 is the theme and route page, and any other
	 * position gets the hot-label page.
	 */
	class PageAdapter extends PagerAdapter {

		private View mView1;
		private View mView2;

		public PageAdapter(ViewPager parent) {

			mView1 = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.search_label_layout1, null);

			mView2 = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.search_label_layout2, null);

			mHotLabel = (LabelContainer) mView2.findViewById(R.id.scenic_spots);
			// Padding is given in raw pixels, not dp.
			mHotLabel.setPadding(56, 0, 56, 0);

			initView1(mView1);
			initView2(mHotLabel);

		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View mView;
			if (position == 0) {
				mView = mView1;
			} else {
				mView = mView2;
			}
			((ViewGroup) container).addView(mView);
			return mView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);
		}

		/**
		 * 初始化景点主题
		 */
		private void initView1(View view) {

			// The scenic header toggles its own selected state and shows or hides the label area
			// to match. The routes header below does the same.
			mScenicContainer = view.findViewById(R.id.scenic_spots_container);
			// Looks up the same id as mScenicSpots below, so both fields refer to one view.
			mScenicSpotsArea = view.findViewById(R.id.scenic_spots);

			mScenicContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					mScenicContainer.setSelected(!mScenicContainer
							.isSelected());
					if (mScenicContainer.isSelected()) {
						mScenicSpotsArea.setVisibility(View.VISIBLE);
					} else {
						mScenicSpotsArea.setVisibility(View.GONE);
					}
				}
			});
			mScenicSpots = (FixedLabelContainer) view
					.findViewById(R.id.scenic_spots);
			// Waits for the first layout so the parent's measured width is known, then removes
			// itself so it runs once. A missing parent leaves the width at 0, and setWidth is
			// skipped. Reading the cache here also fills mThemeLabels and the id map.
			ViewTreeObserver ob = mScenicSpots.getViewTreeObserver();
			ob.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					int width = 0;
					View parent = (View) mScenicSpots.getParent();
					if (null != parent) {
						width = parent.getMeasuredWidth();
					}
					mScenicSpots.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);

					String[] labels = getCachedLables(TYPE_THEME);
					if (null != labels) {
						mScenicSpots.setColumns(4);
						if (width > 0) {
							mScenicSpots.setWidth(width);
						}
						mScenicSpots.setOnClickListener(mThemeListener);
						mScenicSpots.setLabel(labels);
						mScenicSpots.setVisibility(View.VISIBLE);

						mScenicContainer.setSelected(true);
						mScenicSpotsArea.setVisibility(View.VISIBLE);
					}
				}
			});

			final View RoutesContainer = view
					.findViewById(R.id.travel_route_container);
			final View RoutesArea = view.findViewById(R.id.travel_routes);

			// The routes section starts expanded.
			RoutesContainer.setSelected(true);
			RoutesArea.setVisibility(View.VISIBLE);

			RoutesContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					RoutesContainer
							.setSelected(!RoutesContainer.isSelected());
					if (RoutesContainer.isSelected()) {
						RoutesArea.setVisibility(View.VISIBLE);
					} else {
						RoutesArea.setVisibility(View.GONE);
					}
				}
			});
		}

		/**
		 * 热门标签
		 */
		private void initView2(final LabelContainer view) {
			// Unlike the theme page, width and labels are applied only when a parent exists, and
			// the width is applied even if it measures 0.
			view.setOnClickListener(listener);

			ViewTreeObserver ob = view.getViewTreeObserver();
			ob.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(
							this);
					View parent = (View) view.getParent();
					if (null != parent) {
						int width = parent.getMeasuredWidth();
						view.setWidth(width);

						String[] labels = getCachedLables(TYPE_HOT);
						if (null != labels) {
							view.setLabel(labels);
						}
					}
				}
			});
		}

	}

	/**
	 * Extras are added only for non-empty arguments. For example, a theme tap with id "t1" sends
	 * only KEY_SEARCH_THEME, plus the theme list and map when known. The area argument is "" at
	 * every call site shown.
	 */
	private void goSearch(String keyWords, String searchTheme, String searchErea) {
		Intent intent = new Intent(this, ScenicSpotsMainActivity.class);
		if (!keyWords.equals("")) {
			intent.putExtra(Constants.KEY_SEARCH_KEYWORDS, keyWords);
		}

		if (!searchTheme.equals("")) {
			intent.putExtra(Constants.KEY_SEARCH_THEME, searchTheme);
		}

		if (!searchErea.equals("")) {
			intent.putExtra(Constants.KEY_SEARCH_AREA, searchErea);
		}

		if (null != mThemeLabels && mThemeLabels.length > 0) {
			intent.putExtra(Constants.KEY_ALL_THEME, mThemeLabels);
			intent.putExtra(Constants.KEY_MAP_OF_THEME_ID, mThemeLabelMap);
		}

		startActivity(intent);

		// History is written after the results screen is launched; empty keywords are dropped
		// inside.
		insertHistoryKeywords(keyWords);

	}

	/**
	 * Returns "" for names not in the map, which goSearch treats as no theme.
	 */
	private String getLabelId(String labelName) {
		String id = "";
		if (mThemeLabelMap.containsKey(labelName)) {
			id = mThemeLabelMap.get(labelName);
		}
		return id;
	}

	/**
	 * The two label requests differ only in Searchtype and request code.
	 */
	private void getScenicThemeFromServer() {
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "resource"));
		parameter.add(new RequestParameter("act", "resource_dic"));
		parameter.add(new RequestParameter("Searchtype", "theme"));
		startHttpRequst("GET", "http://s.tourguide.example/app/resource.php",
				parameter, false, REQUEST_SCENIC_THEME_LABEL);
	}

	private void getScenicLabelFromServer() {
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("requset", "resource"));
		parameter.add(new RequestParameter("act", "resource_dic"));
		parameter.add(new RequestParameter("Searchtype", "hotearea"));
		startHttpRequst("GET", "http://s.tourguide.example/app/resource.php",
				parameter, false, REQUEST_SCENIC_HOT_LABEL);
	}

	/**
	 * Splits cached strings on ';'. For themes, the name-to-id map and mThemeLabels are rebuilt
	 * only when both strings split to equal counts. For example, "A;B" and "1;2" give A→1 and B→2,
	 * while "A;B" and "1" still return the names but leave the map untouched.
	 */
	private String[] getCachedLables(int type) {
		String[] labels = null;
		String[] ids = null;
		SharedPreferences sharedPreferences = getSharedPreferences(
				getPackageName(), Context.MODE_PRIVATE);
		if (type == TYPE_THEME) {
			String tmp = sharedPreferences.getString(KEY_THEME, "");
			if (tmp.length() > 0) {
				labels = tmp.split(";");
			}

			tmp = sharedPreferences.getString(KEY_THEME_ID, "");
			if (tmp.length() > 0) {
				ids = tmp.split(";");
			}

			if (null != labels && null != ids && labels.length == ids.length) {
				mThemeLabels = labels;
				int size = labels.length;
				for (int i = 0; i < size; i++) {
					mThemeLabelMap.put(labels[i], ids[i]);
				}
			}

		} else if (type == TYPE_HOT) {
			String tmp = sharedPreferences.getString(KEY_HOT, "");
			if (tmp.length() > 0) {
				labels = tmp.split(";");
			}
		}

		return labels;

	}

	/**
	 * Joins labels with ';' and drops the trailing separator, so ["A","B"] becomes "A;B". An empty
	 * array stores "", which getCachedLables reads as no labels. commit writes synchronously.
	 */
	private void saveLabels(String[] labels, String key) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				getPackageName(), Context.MODE_PRIVATE);
		StringBuilder sb = new StringBuilder();
		int N = labels.length;
		if (N > 0) {
			for (int i = 0; i < N; i++) {
				sb.append(labels[i]);
				sb.append(";");
			}
			sb.deleteCharAt(sb.length() - 1);
		}
		sharedPreferences.edit().putString(key, sb.toString()).commit();
	}

}
