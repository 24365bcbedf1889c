/*
 * When expanded, the grid is measured against the largest possible height, so it takes the height
 * of all its rows.
 */
package cn.solderix.android.bjly.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可放在 ScrollView 中的网格：展开时按全部内容的高度测量，不再自己滚动
 */
public class ExpandableHeightGridView extends GridView {
	/**
	 * False by default, which keeps normal GridView measuring.
	 */
	private boolean expanded = false;

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// MEASURED_SIZE_MASK is the largest size a MeasureSpec can carry; under AT_MOST,
			// GridView measures every row and uses their total height as its own.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
