package cn.solderix.android.bjly.activity.map;

/**
 * 酒店、餐厅的地图导航，与景点地图相同
 */
public class NavigationHotelMapActivity extends NavigationMapActivity {
}
