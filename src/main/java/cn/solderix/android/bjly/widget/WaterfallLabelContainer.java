/*
 * Stacks labels in a column inside a RelativeLayout-based container. Each child is placed below
 * the one before it and aligned at random to the left, centre or right. A new alignment is drawn
 * whenever it matches the previous child's, so two neighbours never share a side. getGravity
 * ignores its flag and always reports LEFT.
 */
package cn.solderix.android.bjly.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Random;

public class WaterfallLabelContainer extends LabelContainer {

	private static final String TAG = WaterfallLabelContainer.class
			.getSimpleName();
	
    public WaterfallLabelContainer(Context context) {
        this(context, null);
    }

    public WaterfallLabelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderLabel = false;
    }
    
    @Override
    protected int getGravity(int gravityFlag) {
        return Gravity.LEFT;
    }
    
    @Override
    protected RelativeLayout.LayoutParams generateLayoutParams(int position, int lableGravity) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The first child gets no BELOW rule, so it sits at the top.
        if (position > 0) {
            // child views are given ids starting at 10000
            lp.addRule(RelativeLayout.BELOW, position - 1
                    + 10000);
        }
        int alignParent = getGravityRule(position);
        lp.addRule(alignParent);
        
        // Layout margins are in raw pixels, so this gap does not scale with screen density.
        lp.topMargin = 16;       
        
        return lp;
    }

    private int getGravityRule(int position) {
        int alignParent = 0;

        // Each of the three alignments is equally likely. On a match with the previous child the
        // method calls itself again, and each retry succeeds with probability 2/3.
        int nextRandom = new Random().nextInt(3);

        switch (nextRandom) {
            case 0:
                alignParent = RelativeLayout.ALIGN_PARENT_LEFT;
                break;
            case 1:
                alignParent = RelativeLayout.CENTER_HORIZONTAL;
                break;
            case 2:
                alignParent = RelativeLayout.ALIGN_PARENT_RIGHT;
                break;
        }

        // avoid the same alignment with its previous
        if (prvChildContainRule(position, alignParent)) {
            alignParent = getGravityRule(position);
        }

        return alignParent;
    }
    
    /**
     * getRules() is indexed by rule verb, and RelativeLayout.TRUE marks a rule that is set. The
     * child at position - 1 must already be added and must hold RelativeLayout.LayoutParams.
     */
    private boolean prvChildContainRule(int position, int rule) {
        if (position <= 0) {
            return false;
        }
        View prevChild = getChildAt(position - 1);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) prevChild
                .getLayoutParams();
        int[] prevRules = lp.getRules();
        return prevRules[rule] == RelativeLayout.TRUE;
    }
	
}
