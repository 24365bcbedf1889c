/*
 * Callback for a tab owner to show or hide its operator bar.
 */
package cn.solderix.android.bjly.widget;

public interface TabListener {
    void toggleOperatorBar();
}
