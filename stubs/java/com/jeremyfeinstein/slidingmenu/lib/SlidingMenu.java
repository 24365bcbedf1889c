// Stand-in for jfeinstein's SlidingMenu library: a FrameLayout holding the activity's content and a menu
// shown over it on the LEFT or RIGHT, leaving a strip of content (the behind offset) visible. No sliding
// animation; a drag towards the menu's side opens it when it starts at that edge (TOUCHMODE_MARGIN) or anywhere
// (TOUCHMODE_FULLSCREEN), and a tap on the visible content strip closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout mContent;
	private final FrameLayout mMenu;
	private int mMode = LEFT;
	private int mBehindOffset;
	private int mTouchMode = TOUCHMODE_MARGIN;
	/** Where the drag that may open the menu went down; -1 when there is none. */
	private float mDragStartX = -1;
	private OnOpenedListener mOpenedListener;

	public SlidingMenu(Context context) {
		super(context);
		mContent = new FrameLayout(context);
		mMenu = new FrameLayout(context);
		mMenu.setBackgroundColor(Color.WHITE);
		mMenu.setClickable(true); // touches on the menu never reach the content below
		mMenu.setVisibility(GONE);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mMenu);
		updateMenuLayout();
	}

	/** Moves the views of the activity's android.R.id.content into this menu's content, and puts this menu there. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			mContent.addView(child);
		}
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		setMenu(LayoutInflater.from(getContext()).inflate(res, mMenu, false));
	}

	public void setMenu(View view) {
		mMenu.removeAllViews();
		mMenu.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		mMode = mode;
		updateMenuLayout();
	}

	public void setBehindOffsetRes(int resID) {
		mBehindOffset = (int) getResources().getDimension(resID);
		updateMenuLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchMode = touchMode;
	}

	/** Fade and shadow only dress the sliding animation, which this stand-in does not have. */
	public void setFadeDegree(float degree) {
	}

	public void setShadowWidthRes(int resID) {
	}

	public void setShadowDrawable(int resID) {
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		if (isMenuShowing()) {
			return;
		}
		mMenu.setVisibility(VISIBLE);
		if (mOpenedListener != null) {
			mOpenedListener.onOpened();
		}
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		mMenu.setVisibility(GONE);
	}

	public boolean isMenuShowing() {
		return mMenu.getVisibility() == VISIBLE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isMenuShowing() && ev.getAction() == MotionEvent.ACTION_DOWN
				&& (ev.getX() < mMenu.getLeft() || ev.getX() >= mMenu.getRight())) {
			showContent();
			return true;
		}
		return opensMenu(ev) || super.onInterceptTouchEvent(ev);
	}

	/** Keeps the events of a drag that went down in the margin on content that takes no touches. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return opensMenu(ev) || mDragStartX >= 0;
	}

	/** Follows a drag that starts in the margin of the menu's side (anywhere in full-screen mode); true once it opened the menu. */
	private boolean opensMenu(MotionEvent ev) {
		float margin = 48 * getResources().getDisplayMetrics().density;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			boolean start = mTouchMode == TOUCHMODE_FULLSCREEN || (mMode == RIGHT ? ev.getX() >= getWidth() - margin : ev.getX() < margin);
			mDragStartX = !isMenuShowing() && start ? ev.getX() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mDragStartX >= 0
				&& (mMode == RIGHT ? mDragStartX - ev.getX() : ev.getX() - mDragStartX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			mDragStartX = -1;
			showMenu();
			return true;
		}
		return false;
	}

	/** The menu fills the width but the behind offset, on its own side. */
	private void updateMenuLayout() {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
		if (mMode == RIGHT) {
			lp.leftMargin = mBehindOffset;
		} else {
			lp.rightMargin = mBehindOffset;
		}
		mMenu.setLayoutParams(lp);
	}
}
