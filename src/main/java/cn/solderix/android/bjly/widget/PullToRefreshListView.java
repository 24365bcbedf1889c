/*
 * A touch start is recorded only when the list is scrolled to its top. On release, the refresh
 * listener fires if the finger moved down more than PULL_DISTANCE pixels. mRefreshing blocks
 * further refreshes until onRefreshComplete is called. Every event still goes to ListView, so
 * normal scrolling is unaffected.
 */
package cn.solderix.android.bjly.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新列表：列表在顶部时向下拉过一定距离松手即刷新。不加表头，位置与适配器一致。
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_DISTANCE = 120;
	private OnRefreshListener mListener;
	private boolean mRefreshing;
	/**
	 * -1 means the current gesture did not begin at the top.
	 */
	private float mDownY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
	}

	private boolean atTop() {
		// The list is at the top when the first item is visible and its top is not above the top
		// padding; an empty list also counts.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// A touch down at y 50 and up at 200 moves 150 px, which is over 120, so it refreshes;
			// an up at 160 moves only 110 and does not.
			if (mDownY >= 0 && ev.getY() - mDownY > PULL_DISTANCE && !mRefreshing && mListener != null) {
				mRefreshing = true;
				mListener.onRefresh();
			}
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
