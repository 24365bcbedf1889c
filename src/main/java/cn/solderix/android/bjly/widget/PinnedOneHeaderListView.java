/*
 * After the list draws its rows, one reusable header view is drawn over the top of the list. The
 * adapter configures it for the first visible position, and it shifts upward while the next
 * section's first row overlaps it. setAdapter keeps the adapter only when it implements
 * PinnedHeaderAdapter and drops the cached header, so each new adapter gets a fresh header view.
 */
package cn.solderix.android.bjly.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 列表顶部固定显示当前分区的分区头，下一分区头到达时将其顶上去。适配器不是 PinnedHeaderAdapter 时就是普通 ListView。
 */
public class PinnedOneHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		/** PINNED_HEADER_GONE, PINNED_HEADER_VISIBLE or PINNED_HEADER_PUSHED_UP for the first visible position. */
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position);

		/**
		 * dispatchDraw subtracts the first visible position from this result to find that row
		 * among the visible children.
		 */
		int getNextPartationPosition(int position);

		int getPinnedHeaderCount();

		View getPinnedHeaderView(int partition, View convertView, ViewGroup parent);
	}

	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	private PinnedHeaderAdapter mAdapter;
	/**
	 * Built once for each adapter and reused on every frame.
	 */
	private View mHeaderView;

	public PinnedOneHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
		mHeaderView = null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The rows draw first, so the header paints over them.
		super.dispatchDraw(canvas);
		int position = getFirstVisiblePosition();
		if (mAdapter == null || mAdapter.getPinnedHeaderCount() == 0 || getChildCount() == 0
				|| mAdapter.getPinnedHeaderState(position) == PINNED_HEADER_GONE) {
			return;
		}
		if (mHeaderView == null) {
			// Partition 0 is requested only once; later sections reuse the same view, and only
			// configurePinnedHeader changes its content.
			mHeaderView = mAdapter.getPinnedHeaderView(0, null, this);
			mHeaderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		mAdapter.configurePinnedHeader(mHeaderView, position);
		// The width matches the list exactly and the height is unconstrained, so the header takes
		// its natural height. It is measured and laid out on every frame because
		// configurePinnedHeader may change its content.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mHeaderView.getMeasuredHeight();
		mHeaderView.layout(0, 0, getWidth(), height);
		int top = 0;
		if (mAdapter.getPinnedHeaderState(position) == PINNED_HEADER_PUSHED_UP) {
			// Child index is adapter position minus first visible position: with the next section
			// at 12 and 10 first visible, this is child 2.
			View next = getChildAt(mAdapter.getNextPartationPosition(position) - position);
			if (next != null && next.getTop() < height) {
				// With a 40 px header and the next section's row top at 25, top is -15, so the
				// header slides 15 px up. A row at or below 40 leaves it in place.
				top = next.getTop() - height;
			}
		}
		// save and restore keep the translation from affecting any drawing that follows.
		canvas.save();
		canvas.translate(0, top);
		mHeaderView.draw(canvas);
		canvas.restore();
	}
}
