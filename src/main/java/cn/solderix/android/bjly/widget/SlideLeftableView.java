/*
 * A horizontal row whose last child lies past the right edge. A left swipe scrolls the row by that
 * child's width to reveal it. A rightward swipe, or a tap on the content while the tail is open,
 * scrolls it back. Touches are intercepted only after a horizontal move passes the touch slop, so
 * children still receive plain taps. On release exactly one outcome is chosen: reveal, close, tail
 * click or content click. The clicks report the fields of the current ExtraData.
 */
package cn.solderix.android.bjly.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 可左滑的列表行（收藏、购物车）：第一个子视图是内容，占满整行；最后一个子视图是右侧尾部（如“删除”），
 * 平时在行外，左滑后露出。点内容回调 OnContentClick，点露出的尾部回调 OnRightTailClick。
 */
public class SlideLeftableView extends LinearLayout {

	/**
	 * Values handed to OnTapUpListener; until setExtraData is called they are zeros and a null
	 * productId.
	 */
	public static class ExtraData {
		public int categoryId;
		public int favoriteId;
		public int position;
		public String productId;
	}

	public interface OnPreAndPostListener {
		void OnPreScroll();

		/**
		 * OnPreScroll runs before, and OnAfterScroll after, the scroll that reveals the tail; no
		 * other outcome calls them.
		 */
		void OnAfterScroll(SlideLeftableView view);
	}

	public interface OnTapUpListener {
		void OnContentClick(int categoryId, String productId);

		void OnRightTailClick(int categoryId, int favoriteId, int position);
	}

	private ExtraData mExtraData = new ExtraData();
	private OnPreAndPostListener mPreAndPostListener;
	private OnTapUpListener mTapUpListener;
	/**
	 * The platform's minimum movement, in pixels, before a touch counts as a drag.
	 */
	private final int mTouchSlop;
	private float mDownX;
	private boolean mSliding;

	public SlideLeftableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setExtraData(ExtraData data) {
		mExtraData = data;
	}

	public void setOnPreAndPostListener(OnPreAndPostListener listener) {
		mPreAndPostListener = listener;
	}

	public void setOnTapUpListener(OnTapUpListener listener) {
		mTapUpListener = listener;
	}

	public void restoreScroll() {
		scrollTo(0, 0);
	}

	private View tail() {
		// The last child; when there is only one child, the content is also the tail.
		return getChildAt(getChildCount() - 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// the tail keeps its own width, to the right of the full-width content
		tail().measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mSliding = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mSliding = true;
		}
		// Returns true from the first move past the slop, which takes the rest of the gesture away
		// from the children; each DOWN resets this.
		return mSliding;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mSliding = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mSliding = true;
				// Once the swipe is horizontal, this stops a parent list from taking over the
				// gesture for vertical scrolling.
				if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A nonzero scroll means the tail is showing.
			boolean open = getScrollX() != 0;
			// A swipe that ends left of where it began scrolls by the tail width; a 120 px tail
			// gives scrollX 120.
			if (mSliding && ev.getX() < mDownX) {
				if (mPreAndPostListener != null) mPreAndPostListener.OnPreScroll();
				scrollTo(tail().getMeasuredWidth(), 0);
				if (mPreAndPostListener != null) mPreAndPostListener.OnAfterScroll(this);
			} else if (mSliding || open && ev.getX() < getWidth() - tail().getMeasuredWidth()) {
				restoreScroll();
			} else if (open) {
				if (mTapUpListener != null) mTapUpListener.OnRightTailClick(mExtraData.categoryId, mExtraData.favoriteId, mExtraData.position);
			} else if (mTapUpListener != null) {
				mTapUpListener.OnContentClick(mExtraData.categoryId, mExtraData.productId);
			}
			mSliding = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mSliding = false;
			break;
		}
		// Always consumes the event, so the rest of the gesture keeps arriving here.
		return true;
	}
}
