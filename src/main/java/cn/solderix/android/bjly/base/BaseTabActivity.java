package cn.solderix.android.bjly.base;

import android.app.TabActivity;

/**
 * 以标签页承载内容的页面基类，布局需包含 @android:id/tabhost
 */
@SuppressWarnings("deprecation")
public class BaseTabActivity extends TabActivity {
}
