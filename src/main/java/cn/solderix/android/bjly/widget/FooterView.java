/*
 * Footer indicator for a paged list that shows one of three child views: a loading prompt, a
 * load-error view or a no-more-data view. onFinishInflate looks the children up by id, so the view
 * must be inflated from a layout that contains them. showPrompt then switches which one is
 * visible.
 */
package cn.solderix.android.bjly.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.solderix.android.bjly.R;

public class FooterView extends LinearLayout {
    private static final String TAG = "FooterView";

    // 无错误，正常状态
    public static final int FOOTER_VIEW_STATUS_NORMAL = 0;
    // 加载错误
    public static final int FOOTER_VIEW_STATUS_ERROR = 1;
    // 加载完成，没有更多数据
    public static final int FOOTER_VIEW_STATUS_COMPLETE = 2;

    // 正在加载显示的图标
    private View mProcessView;
    // 加载错误显示的图标
    private View mErrorView;
    // 加载完成，没有更多数据显示的图标
    private View mCompleteView;

    /**
     * The constructors only delegate, so the three child references stay null until
     * onFinishInflate runs.
     */
    public FooterView(Context context) {
        super(context);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        mProcessView = this.findViewById(R.id.loading_prompt);
        mErrorView = this.findViewById(R.id.loading_error);
        mCompleteView = this.findViewById(R.id.loading_complete);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 在该事件中将占据一个按钮点击的区域，防止当加载失败时，隐藏的加载图标占据“加载失败”的按钮的点击区域
            }
        });
    }

    /**
     * Always makes the footer itself visible first, so a hidden footer is revealed too. An unknown
     * status, such as 5, leaves each child as it was.
     */
    public void showPrompt(int status) {
        setVisibility(View.VISIBLE);
        switch (status) {
            case FOOTER_VIEW_STATUS_NORMAL:
                mProcessView.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.GONE);
                mCompleteView.setVisibility(View.GONE);
                break;
            case FOOTER_VIEW_STATUS_ERROR:
                mProcessView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
                mCompleteView.setVisibility(View.GONE);
                break;
            case FOOTER_VIEW_STATUS_COMPLETE:
                mProcessView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.GONE);
                mCompleteView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
