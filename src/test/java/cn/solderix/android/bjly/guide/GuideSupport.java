package cn.solderix.android.bjly.guide;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.information.InformationActivity;
import cn.solderix.android.bjly.base.BaseListActivity;
import cn.solderix.android.bjly.model.HotelDetail;
import cn.solderix.android.bjly.model.SightDetail;
import cn.solderix.android.bjly.net.HttpManager;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.HotelDetailResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.SightDetailResponseMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Shared by the guide tests: log-in, the location stand-in's fix, list rows and started screens. */
public final class GuideSupport {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The seed user logged in on a fresh server. */
	static void login() {
		TestSupport.startServer();
		stub.StubServer.reset();
		app().getSharedPreferences("account", 0).edit().putString("name", "13800000000").putString("userID", "10001").commit();
	}

	/** Makes the location stand-in report this place (GPS on). */
	static void fix(double latitude, double longitude) {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The resource_info answer the lists pass to the detail screens. */
	static String info(int id, int stype) {
		TestSupport.startServer();
		List<RequestParameter> q = new ArrayList<RequestParameter>();
		q.add(new RequestParameter("requset", "resource"));
		q.add(new RequestParameter("act", "resource_info"));
		q.add(new RequestParameter("sId", String.valueOf(id)));
		q.add(new RequestParameter("stype", String.valueOf(stype)));
		return HttpManager.doGet("http://s.scenic-portal.example/app/resource.php", q, app());
	}

	static SightDetail sight(int id) {
		SightDetailResponseMessage m = new SightDetailResponseMessage();
		m.parseResponse(info(id, 1));
		return m.getSightDetail();
	}

	static HotelDetail hotel(int id, int stype) {
		HotelDetailResponseMessage m = new HotelDetailResponseMessage();
		m.parseResponse(info(id, stype));
		return m.getHotelDetail();
	}

	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The shown view (such as a label in a sliding menu) whose text is this, or null. */
	static View shown(View root, String text) {
		if (root.getVisibility() == View.GONE) return null;
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = shown(((ViewGroup) root).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	public static View shown(Activity activity, String text) {
		return shown(activity.getWindow().getDecorView(), text);
	}

	static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	/** What scrolling to the list's end does. */
	static void more(BaseListActivity activity) throws Exception {
		Method more = BaseListActivity.class.getDeclaredMethod("loadMoreDate");
		more.setAccessible(true);
		more.invoke(activity);
	}

	/**
	 * Starts the screen of the information tab with this tag as a child of that activity, as the tab does on a device
	 * (Robolectric's TabHost keeps the tab's intent but starts no content).
	 */
	static <T extends Activity> T tab(InformationActivity info, String tag, Class<T> type) {
		TabHost host = info.findViewById(R.id.malltabhost);
		Intent content = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
		if (!content.getComponent().getClassName().equals(type.getName())) throw new AssertionError(tag + " shows " + content);
		ActivityController<T> c = Robolectric.buildActivity(type, content);
		ReflectionHelpers.setField(Activity.class, c.get(), "mParent", info);
		shadowOf(c.get()).setParent(info);
		return c.setup().get();
	}

	/** Waits for the activity to start another one, and returns that intent. */
	static Intent next(Activity activity) throws Exception {
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}
}
