/*
 * Lays out string labels as a grid of TextViews inside a RelativeLayout. setLabel rebuilds all
 * children, pads the list with empty strings to fill the last row, and gives each TextView the id
 * index + ID_OFFSET. generateLayoutParams then chains RIGHT_OF and BELOW rules against those ids.
 * Column width comes from setSpace, from setWidth, or from the parent's width at setLabel time.
 * Text size, color and gravity come from overridable hooks that by default choose random sizes and
 * colors.
 */
package cn.solderix.android.bjly.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;

import java.util.Arrays;
import java.util.Random;

public class LabelContainer extends RelativeLayout {

    private static final String TAG = "LabelContainer";
    /**
     * Added to label indexes to form view ids, so layout rules can name a neighbour by index; for
     * example, label 4 gets id 10004.
     */
    protected static final int ID_OFFSET = 10000;
    protected int mColumns = 3;
    protected int mColumnWidth = 0;
    /**
     * Holds the pixels left over after dividing the width into equal columns; first-column labels
     * get them so each row spans the full width.
     */
    protected int mAdjustWidth = 0;
    protected int mLabelBackgroundResId = 0;
    protected int mSpaceHorizon = 1;
    protected int mSpaceVertical = 1;

    private boolean mDisplayEmptyLabel = true;

    protected boolean mRenderLabel = true;

    // 随机色彩
    private int[] mColors = null;
    private OnClickListener mOnClickListener;

    public LabelContainer(Context context) {
        this(context, null);
    }

    public LabelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 生成LABEL色彩
        mColors = getResources().getIntArray(R.array.tag_colors);
    }

    /**
     * getMeasuredWidth is 0 before the first measure pass. With 3 columns and a gap of 1, the
     * column width then truncates to (0 − 2) / 3 = 0, and setLabel falls back to the parent's
     * width.
     */
    public void setSpace(int h, int v) {
        mSpaceHorizon = h;
        mSpaceVertical = v;
        mColumnWidth = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - (mColumns - 1) * mSpaceHorizon) / mColumns;
        mAdjustWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - mColumnWidth * mColumns - (mColumns - 1) * mSpaceHorizon;
    }

    public void setLabel(String[] labels) {
        setLabel(labels, mColumns);
    }

    public void setDisplayEmptyLabel(boolean display) {
        mDisplayEmptyLabel = display;
    }

    @SuppressWarnings("deprecation")
    public void setLabel(String[] labels, int columns) {
        if (labels == null) {
            return;
        }
        removeAllViews();
        // The parent's width is used only while no column width is set, so a later resize takes
        // effect only through setWidth or setSpace.
        if (mColumnWidth <= 0) {
            View parent = (View) getParent();
            if (parent != null) {
                int width = parent.getWidth();
                mColumnWidth = (width - getPaddingLeft() - getPaddingRight() - (mColumns - 1) * mSpaceHorizon) / mColumns;
                mAdjustWidth = width - getPaddingLeft() - getPaddingRight() - mColumnWidth * mColumns - (mColumns - 1) * mSpaceHorizon;
            }
        }
        // Example: 7 labels in 3 columns give 7 % 3 = 1, so size = 7 + 2 = 9 and indexes 7 and 8
        // hold "".
        if (mRenderLabel && labels.length % mColumns != 0) {
            int size = labels.length + (mColumns - labels.length % mColumns);
            String[] tmpLabels = new String[size];
            Arrays.fill(tmpLabels, "");
            System.arraycopy(labels, 0, tmpLabels, 0, labels.length);
            labels = tmpLabels;
        }
        final int len = labels.length;

        final int height = getResources().getDimensionPixelSize(R.dimen.label_height);
        for (int i = 0; i < len; i++) {
            // Skipped empty labels leave gaps in the id sequence, because ids and rules use the
            // padded index i, not a count of added views.
            if (mDisplayEmptyLabel || !labels[i].isEmpty()) {
                TextView tv = new TextView(getContext());
                tv.setOnClickListener(mOnClickListener);
                tv.setText(labels[i]);
                tv.setTextSize(getTextSize(i));
                tv.setTextColor(getTextColor(i));
                tv.setGravity(getGravity(i));
                tv.setPadding(2, 0, 2, 0);
                tv.setId(i + ID_OFFSET);
                tv.setSingleLine();
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setMinHeight(height);
                if (mLabelBackgroundResId != 0) {
                    tv.setBackgroundResource(mLabelBackgroundResId);
                }
                addView(tv, generateLayoutParams(i, len));
            }
        }
    }

    public void setColumns(int num) {
        mColumns = num;
    }

    public void setLabelBackgroundResId(int resId) {
        mLabelBackgroundResId = resId;
    }

    @Override
    public void setOnClickListener(OnClickListener ln) {
        this.mOnClickListener = ln;
    }

    /**
     * Divides the full width without subtracting gaps and leaves mAdjustWidth as it was. With 7
     * labels in 3 columns, index 6 is alone on its row (6 % 3 == 0) and stretches across the whole
     * width.
     */
    public void setWidth(int width) {
        final int availableWidth = width - getPaddingLeft() - getPaddingRight();
        mColumnWidth = availableWidth / mColumns;
        final int N = getChildCount();
        for (int i = 0; i < N; i++) {
            TextView v = (TextView) getChildAt(i);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.width = mColumnWidth;
            // 最后一个标签单独占一行时铺满整行
            if(i==N-1 && (i%mColumns)==0){
                lp.width = availableWidth;
                v.setGravity(Gravity.CENTER);
            }
            v.setLayoutParams(lp);
        }
        // 触发重新布局，否则视图不自动更新
        requestLayout();
    }

    /**
     * Adds a random 0 to 5 to the resource id of label_text_size1, which picks one of six
     * dimensions; Math.abs turns a negative remainder positive.
     */
    protected float getTextSize(int index) {
        final int baseIndex = R.dimen.label_text_size1;
        final int LIMIT = 6;
        int random = new Random().nextInt() % LIMIT;
        random = Math.abs(random);
        float size = getResources().getDimension(baseIndex + random);
        return size;
    }

    protected int getTextColor(int index) {
        int color = getResources().getColor(android.R.color.black);
        final int LEN = mColors.length;
        if (LEN > 0) {
            // Picked anew on each call, so every setLabel recolors the labels; an empty tag_colors
            // array leaves them black.
            int colorIndex = Math.abs(new Random().nextInt() % LEN);
            color = mColors[colorIndex];
        }
        return color;
    }

    protected int getGravity(int index) {
        if (index % mColumns == (mColumns - 1)) {

        } else if (index % mColumns == 0) {

        }
        return Gravity.CENTER;
    }

    /**
     * Example with 3 columns and limit 7: index 4 goes BELOW id 10001 and RIGHT_OF id 10003. Index
     * 6, the last label and in column 0, goes BELOW 6 − 3 + 1 + 10000 = 10004, the middle of the
     * row above.
     */
    protected RelativeLayout.LayoutParams generateLayoutParams(int index, int limit) {
        LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        int line = index / mColumns;
        if (line > 0) {
            // 从第二排开始需要设置上一排的相同列视图作为基准，比较适应其他视图
            if(index % mColumns==0){
                if(index==limit-1){// last
                    lp.addRule(RelativeLayout.BELOW, index- mColumns + mColumns/2 + ID_OFFSET);
                }else{
                    lp.addRule(RelativeLayout.BELOW, index - mColumns + ID_OFFSET);
                }
            }else{
                lp.addRule(RelativeLayout.BELOW, index - mColumns + ID_OFFSET);
            }
            lp.topMargin = mSpaceVertical;
        }
        if (mColumnWidth > 0) {
            lp.width = mColumnWidth;
        }
        if (index % mColumns > 0) {
            lp.addRule(RelativeLayout.RIGHT_OF, index - 1 + ID_OFFSET);
            lp.leftMargin = mSpaceHorizon;
        }else if (mColumnWidth > 0) {
            // lp.width already holds mColumnWidth here, so first-column labels become mColumnWidth
            // + mAdjustWidth wide.
            lp.width += mAdjustWidth;
        }
        return lp;
    }
}
