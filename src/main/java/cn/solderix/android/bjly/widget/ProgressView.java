/*
 * Shows a transparent horizontal row of numbered step indicators. setInicators inflates one
 * ProgressUnitView per label, writes its 1-based number into the child with id index and the label
 * into the child with id indicator, adds it with equal weight, and selects the first step.
 * setChildState then changes the state of a single step.
 */
package cn.solderix.android.bjly.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;

public class ProgressView extends LinearLayout{
    private static final String TAG = "ProgressView";
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Layout inflated for each step. Its root must be a ProgressUnitView, since the result is cast
     * to that type.
     */
    private int mUnitViewResId = R.layout.progress_indicator;
    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressView(Context context) {
        super(context);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.setOrientation(HORIZONTAL);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Children are added after any that are already present. For labels {"A","B","C"}, the three
     * steps show 1, 2 and 3 next to their labels. A null array throws on its length.
     */
    public void setInicators(String[] indicators){
        LinearLayout.LayoutParams lp;
        int len = indicators.length;
        for(int i = 0 ; i < len ; i ++){
            ProgressUnitView view = (ProgressUnitView)mInflater.inflate(mUnitViewResId, null);
            if(view != null){
                TextView indexView = (TextView)view.findViewById(R.id.index);
                TextView indicatorView = (TextView)view.findViewById(R.id.indicator);
                if(indexView != null){
                    indexView.setText(String.valueOf(i + 1));
                }
                if(indicatorView != null){
                    indicatorView.setText(indicators[i]);
                }
            }

            // Height matches the parent so each step fills the height of the row, while weight 1
            // shares the width evenly.
            lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            lp.gravity = Gravity.CENTER;
            // Only the steps before the last get the 8-pixel right gap.
            if(i != len - 1)
                lp.rightMargin = 8;
            addView(view, lp);
        }

        // With an empty array there is no child 0, so setChildState does nothing.
        setChildState(0, ProgressUnitView.STATE_SELECTED);
    }

    public void setChildState(int index, int state){
        ProgressUnitView child = (ProgressUnitView)getChildAt(index);
        if(child != null)
            child.setState(state);
    }
}
