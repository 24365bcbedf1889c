/*
 * Provides a LabelContainer with uniform styling. Every label gets the same text size, the
 * text_color_black color, centered gravity and the label_background drawable, instead of the
 * parent's random sizes and colors. Its setWidth also reserves the horizontal gaps between
 * columns.
 */
package cn.solderix.android.bjly.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solderix.android.bjly.R;

public class FixedLabelContainer extends LabelContainer {

    private static final String TAG = "FixedLabelContainer";
    private float mTextSize;
    private View.OnClickListener mOnClickListener;

    public FixedLabelContainer(Context context) {
        this(context, null);
    }

    public FixedLabelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSize = context.getResources().getDimension(R.dimen.label_text_size2);
        mLabelBackgroundResId = R.drawable.label_background;

    }

    @Override
    public void setWidth(int width) {
        // Example: width 300, no padding, 3 columns and gap 1 give tmpWidth 298 and a column width
        // of 99. mAdjustWidth is then 300 − 297 − 2 = 1, the pixel that later setLabel calls add
        // to first-column labels.
        int tmpWidth = width - getPaddingLeft() - getPaddingRight() - (mColumns - 1) * mSpaceHorizon;
        mColumnWidth = tmpWidth / mColumns;
        mAdjustWidth = width - getPaddingLeft() - getPaddingRight() - mColumnWidth * mColumns - (mColumns - 1) * mSpaceHorizon;
        final int N = getChildCount();
        for (int i = 0; i < N; i++) {
            TextView v = (TextView) getChildAt(i);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.width = mColumnWidth;
            v.setLayoutParams(lp);
        }
        // 触发重新布局，否则视图不自动更新
        requestLayout();
    }

    @SuppressWarnings("unused")
	public void setTextSize(float textSize) {
        // Affects only labels created by later setLabel calls; existing TextViews keep their size.
        mTextSize = textSize;
    }

    @Override
    protected float getTextSize(int index) {
        return mTextSize;
    }

    @Override
    protected int getTextColor(int index) {
        int color = getResources().getColor(R.color.text_color_black);
        return color;
    }

    @Override
    protected int getGravity(int index) {
        return Gravity.CENTER;
    }

}
