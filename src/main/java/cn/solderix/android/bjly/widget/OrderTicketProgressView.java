/*
 * Builds a horizontal row of step indicators for an order-ticket flow. setInicators clears the
 * row, inflates one ProgressUnitView per step with equal weight, and marks the first step as
 * selected. setChildState then moves a single step between the states that ProgressUnitView
 * defines.
 */
package cn.solderix.android.bjly.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.solderix.android.bjly.R;

public class OrderTicketProgressView extends LinearLayout {
    private static final String TAG = "OrderTicketProgressView";
    /**
     * Replaced with a fresh instance for every child in setInicators, so no two children share one
     * params object.
     */
    private LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    private Context mCOntext;
    private LayoutInflater mLayoutInflater;

    public OrderTicketProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OrderTicketProgressView(Context context) {
        super(context);
        init(context);
    }

    public OrderTicketProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mCOntext = context;
        mLayoutInflater = LayoutInflater.from(mCOntext);
        setOrientation(HORIZONTAL);
    }

    /**
     * A number of 0 leaves the row empty, and the closing setChildState(0, 2) then finds no child
     * and does nothing. State 2 is ProgressUnitView.STATE_SELECTED.
     */
    public void setInicators(int number) {
        if (getChildCount() > 0)
            removeAllViews();
        for (int i = 0; i < number; i++) {
            ProgressUnitView view = (ProgressUnitView) mLayoutInflater.inflate(R.layout.order_ticket_progress_indicator, null);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            lp.gravity = Gravity.CENTER;
            // Only the gaps between indicators get the 8-pixel margin, so the last indicator sits
            // flush with the end of the row.
            if (i != number - 1)
                lp.rightMargin = 8;
            addView(view, lp);
        }

        setChildState(0, 2);
    }

    /**
     * An out-of-range index gets null from getChildAt and is ignored. The cast requires every
     * child to be a ProgressUnitView.
     */
    public void setChildState(int index, int state) {
        ProgressUnitView child = (ProgressUnitView) getChildAt(index);
        if (child != null)
            child.setState(state);
    }
}
