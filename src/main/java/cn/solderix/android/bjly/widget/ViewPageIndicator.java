/*
 * A centered row of ImageViews, one per page, all using the same drawable. setPoint marks only the
 * one at the given index as selected, so a state-list drawable can show it differently.
 */
package cn.solderix.android.bjly.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 翻页指示点：一行圆点，当前页的圆点为选中状态
 */
public class ViewPageIndicator extends LinearLayout {
	/**
	 * Must be set before setPointCount, which reads it for each new point.
	 */
	private int mDrawableResId;

	public ViewPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/** 圆点图片，按选中状态区分 */
	public void setIndicatorDrwable(int resId) {
		mDrawableResId = resId;
	}

	public void setPointCount(int count) {
		removeAllViews();
		// 4 dp converted to pixels; at density 2 each point gets 8 px on either side.
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			ImageView point = new ImageView(getContext());
			point.setImageResource(mDrawableResId);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			addView(point, lp);
		}
		// After a rebuild the first point is selected; an index with no point leaves none
		// selected.
		setPoint(0);
	}

	public void setPoint(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
	}
}
