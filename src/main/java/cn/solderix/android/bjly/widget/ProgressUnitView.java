/*
 * A LinearLayout that holds one of three progress states and shows it to drawable selectors.
 * setState stores the value and asks for a drawable-state refresh. onCreateDrawableState then adds
 * state_middle or state_selected, so backgrounds that define those states switch on their own.
 */
package cn.solderix.android.bjly.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ProgressUnitView extends LinearLayout {
    private static final String TAG = "ProgressUnitView";

    public static final int STATE_DEFAULT = 0;
    public static final int STATE_MIDDLE = 1;
    public static final int STATE_SELECTED = 2;

    private static final int[] MIDDLE_STATE_SET = {android.R.attr.state_middle};
    private static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected};

    private int mState = STATE_DEFAULT;

    public ProgressUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressUnitView(Context context) {
        super(context);
    }

    public ProgressUnitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Values outside 0..2 are ignored. Setting the current state again skips the refresh.
     */
    public void setState(int state) {
        if (!(state < STATE_DEFAULT || state > STATE_SELECTED)) {
            if (state != mState) {
                mState = state;
                refreshDrawableState();
            }
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved because mergeDrawableStates writes the added state into free
        // space at the end of the array. STATE_DEFAULT adds nothing.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (STATE_MIDDLE == mState) {
            mergeDrawableStates(drawableState, MIDDLE_STATE_SET);
        } else if (STATE_SELECTED == mState) {
            mergeDrawableStates(drawableState, SELECTED_STATE_SET);
        }

        return drawableState;
    }
}
