/*
 * Wraps an Activity's existing view tree inside a bottom_menu layout so that a menu area sits
 * alongside the activity's content. The constructor inflates the wrapper and finds its content and
 * menu containers. attachToActivity then moves the activity's views into the content container,
 * and setMenu fills the menu container.
 */
package cn.solderix.android.bjly.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.solderix.android.bjly.R;

public class BottomMenu {
	
	private static final String TAG = "BottomMenu";
	
	private ViewGroup mBottomMenu;
	private ViewGroup mContent;
	private View mContainer;
	private Context mContext;
	
	/*
	 * attatchToActivity 
	 */
	public static final int ATTATCH_WINDOW = 1;
	public static final int ATTATCH_CONTENT = 2;

	/**
	 * 创建时先加载 bottom_menu 布局，并取得内容容器和菜单容器
	 * @param context 
	 */
	public BottomMenu(Context context) {
		mContext = context;
		mContainer = LayoutInflater.from(context).inflate(R.layout.bottom_menu, null);
		mContent = (ViewGroup)mContainer.findViewById(R.id.container);
		mBottomMenu = (ViewGroup)mContainer.findViewById(R.id.bottom_menu);
	}

	/**
	 * 添加至 activity 
	 * @param activity 
	 */
	public void attachToActivity(Activity activity){
		// The literal 1 equals ATTATCH_WINDOW, so this overload wraps at decor level.
		attachToActivity(activity, 1);
	}
	/**
	 * 让activity中的视图放在底部菜单中
	 * @param activity 
	 * @param attchStyle attatch_window 表示当前 activity 添加跟视图下 attatch_content 创建内容部分
	 */
	public void attachToActivity(Activity activity, int attchStyle ) {
		// A style value other than the two constants leaves the activity untouched.
		if (attchStyle == ATTATCH_WINDOW) {
			// attatch at decor level
			ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
			// The first child must be removed before it is added to mContent, because a View can
			// have only one parent. The content branch does the same one level lower, so it needs
			// setContentView to have run already.
			ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
			decor.removeView(decorChild);
			// Attaching a second time would give mContainer another parent, which
			// ViewGroup.addView rejects.
			decor.addView(mContainer);
			mContent.addView(decorChild);
		} else if (attchStyle == ATTATCH_CONTENT) {
			// attatch at content
			ViewGroup contentParent = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
			View content = contentParent.getChildAt(0);
			contentParent.removeView(content);
			contentParent.addView(mContainer);
			mContent.addView(content);
		}
	}

	public void setMenu(int resId) {
		setMenu(LayoutInflater.from(mContext).inflate(resId, null));
	}

	/**
	 * Each call appends, so earlier menu views stay in place.
	 */
	public void setMenu(View view) {
		mBottomMenu.addView(view);
	}
}
