/*
 * Drives the settings page of the home screen under Robolectric. Each test first opens the page
 * with settings() and then works one control: the push switch and its stored preference, cache
 * clearing with its confirm dialog and toast, the shown version, and the intents that about,
 * feedback and update start. Because tap() reads the cached root view, settings() must run before
 * any tap() call.
 */
package cn.solderix.android.bjly.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.TestSupport;
import cn.solderix.android.bjly.activity.main.HomeActivity;
import cn.solderix.android.bjly.activity.more.AboutActivity;
import cn.solderix.android.bjly.activity.more.FeedBackActivity;
import cn.solderix.android.bjly.activity.more.UpdateActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.model.Version;

import com.baidu.android.pushservice.PushManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen of the sliding-menu app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * JUnit builds a new instance for every test method, so each test gets its own home activity
	 * from Screens.home().
	 */
	private final HomeActivity a = Screens.home();
	private View root;

	/**
	 * Picks menu entry 5 on the home screen, then stores the content fragment's view in root and
	 * returns it. root stays null until this runs.
	 */
	private View settings() {
		Screens.pick(a, 5, -1);
		return root = Screens.content(a).getView();
	}

	/**
	 * Clicks the view with this id under root and returns the intent the home activity started in
	 * response, as Screens.started reports it.
	 */
	private Intent tap(int id) throws Exception {
		root.findViewById(id).performClick();
		return Screens.started(a);
	}

	@Test
	public void pushSwitchTurnsPushOffAndOn() {
		CompoundButton push = (CompoundButton) settings().findViewById(R.id.settings_push);
		assertTrue(push.isChecked());
		push.setChecked(false);
		// The default true means this check also fails if unchecking wrote nothing under the
		// push-status key.
		assertFalse(a.getSharedPreferences(a.getPackageName(), Context.MODE_PRIVATE).getBoolean(Constants.KEY_PUSH_STATUS, true));
		push.setChecked(true);
		// Checking the switch again must turn the push service back on and store true; the default
		// false catches a missing write.
		assertTrue(PushManager.isPushEnabled(a));
		assertTrue(a.getSharedPreferences(a.getPackageName(), Context.MODE_PRIVATE).getBoolean(Constants.KEY_PUSH_STATUS, false));
	}

	@Test
	public void clearCacheEmptiesTheCacheAfterAsking() throws Exception {
		File cached = new File(a.getCacheDir(), "image.png");
		assertTrue(cached.createNewFile());
		settings().findViewById(R.id.settings_clean_cache).performClick();
		// The cache is only emptied after the confirm dialog's positive button is pressed, not on
		// the first click.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper until idle lets work posted by the click finish before the file
		// and the toast are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cached.exists());
		assertEquals(a.getString(R.string.clean_cache_prompt), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionIsShownAndAboutTellsIt() throws Exception {
		assertEquals("1.0", ((TextView) settings().findViewById(R.id.settings_version)).getText().toString());
		Intent about = tap(R.id.settings_about);
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		// The about screen gets the same version string, formatted into its about_version
		// resource.
		assertEquals(a.getString(R.string.about_version, "1.0"), ((TextView) screen.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void feedbackIsSentToTheServer() throws Exception {
		settings();
		FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class, tap(R.id.settings_feedback)).setup().get();
		// With the content field empty, submitting only shows the empty-feedback toast and sends
		// nothing.
		screen.onSubmit(null);
		assertEquals(a.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.feedback_content)).setText("希望增加更多景区");
		screen.onSubmit(null);
		// Success is seen as the feedback screen finishing, after which the success toast must be
		// the latest one.
		TestSupport.waitUntil(screen::isFinishing);
		assertEquals(a.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateCheckOpensTheNewerVersion() throws Exception {
		settings();
		Intent update = tap(R.id.settings_check_update);
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		// The page shows 1.0, but the update intent carries a Version whose newVerName is 1.1, so
		// a newer version was found.
		assertEquals("1.1", ((Version) update.getSerializableExtra("version")).newVerName);
	}
}
