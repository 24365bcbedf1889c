package cn.solderix.android.bjly.activity.street;

import com.tencent.tencentmap.streetviewsdk.overlay.ItemizedOverlay;

/**
 * 街景上的标注层
 */
public class StreetOverlay extends ItemizedOverlay {
}
