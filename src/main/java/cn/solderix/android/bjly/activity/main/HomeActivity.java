/*
 * Main screen with a sliding left menu. onCreate attaches the menu to the content area and, on
 * first creation only, puts MenuFragment in the menu frame and HomeFragment in the content frame.
 * showMenu opens the menu and switchContent swaps the content. Back closes an open menu before
 * leaving the screen.
 */
package cn.solderix.android.bjly.activity.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.fragment.HomeFragment;
import cn.solderix.android.bjly.fragment.MenuFragment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 侧滑菜单主界面：左侧为导航菜单 MenuFragment，内容区显示所选栏目的片段，首先显示 HomeFragment
 */
public class HomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_content_frame);
		menu = new SlidingMenu(this);
		// The menu opens by dragging from the screen edge only.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		menu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_frame);
		// Skipped on recreation because the fragment manager restores the existing fragments;
		// replacing them would reset their state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new MenuFragment())
					.replace(R.id.content_frame, new HomeFragment())
					.commit();
		}
	}

	public void showMenu() {
		menu.showMenu();
	}

	/** 内容区换成所选片段并收起菜单 */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		menu.showContent();
	}

	@Override
	public void onBackPressed() {
		if (menu.isMenuShowing()) {
			menu.showContent();
		} else {
			super.onBackPressed();
		}
	}
}
