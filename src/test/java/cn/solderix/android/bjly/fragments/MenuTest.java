/*
 * Checks the home activity's sliding menu. Starting from the home screen, each menu entry opened
 * through Screens.pick must put its fragment in the content frame and close the menu, and the app
 * icon returns to the home fragment. The customer-service entry instead shows a dialog whose
 * positive button starts a call to the number shown, leaving the home screen in place.
 */
package cn.solderix.android.bjly.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.main.HomeActivity;
import cn.solderix.android.bjly.fragment.AccountFragment;
import cn.solderix.android.bjly.fragment.AgencyVerifyFragment;
import cn.solderix.android.bjly.fragment.AroundFragment;
import cn.solderix.android.bjly.fragment.ExchangeIconFragment;
import cn.solderix.android.bjly.fragment.FlowFragment;
import cn.solderix.android.bjly.fragment.GuideVerifyFragment;
import cn.solderix.android.bjly.fragment.HomeFragment;
import cn.solderix.android.bjly.fragment.HotelFragment;
import cn.solderix.android.bjly.fragment.NavigationFragment;
import cn.solderix.android.bjly.fragment.OneDayFragment;
import cn.solderix.android.bjly.fragment.PlayFragment;
import cn.solderix.android.bjly.fragment.ScenicFragment;
import cn.solderix.android.bjly.fragment.SettingsFragment;
import cn.solderix.android.bjly.fragment.ShakeFragment;
import cn.solderix.android.bjly.fragment.TicketFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** HomeActivity with its sliding menu; each entry shows its screen; the customer-service dialog. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void eachMenuEntryShowsItsScreen() {
		HomeActivity a = Screens.home();
		assertTrue(Screens.content(a) instanceof HomeFragment);
		// Each row holds the group, the child and the expected fragment; a child of -1 taps the
		// group itself. Picks run in order from the previous screen, so after the event list at
		// {0,3}, which has no action bar, the next pick opens the menu by dragging. Entries of a
		// group that is already expanded are tapped without collapsing it.
		Object[][] entries = { { 0, 0, TicketFragment.class }, { 0, 1, OneDayFragment.class },
				{ 0, 2, ShakeFragment.class }, { 0, 3, ExchangeIconFragment.class }, { 1, 0, ScenicFragment.class },
				{ 1, 1, HotelFragment.class }, { 1, 2, PlayFragment.class }, { 2, -1, AroundFragment.class },
				{ 3, -1, AccountFragment.class }, { 4, 0, NavigationFragment.class },
				{ 4, 1, GuideVerifyFragment.class }, { 4, 2, AgencyVerifyFragment.class },
				{ 4, 3, FlowFragment.class }, { 5, -1, SettingsFragment.class } };
		for (Object[] e : entries) {
			Screens.pick(a, (Integer) e[0], (Integer) e[1]);
			assertEquals(e[2], Screens.content(a).getClass());
			// Every choice must leave the menu closed.
			assertFalse(Screens.slidingMenu(a).isMenuShowing());
		}
		Screens.slidingMenu(a).showMenu();
		a.findViewById(R.id.appIconLayout).performClick();
		assertTrue(Screens.content(a) instanceof HomeFragment);
	}

	@Test
	public void customerServiceDialogCallsTheHotline() throws Exception {
		HomeActivity a = Screens.home();
		Screens.pick(a, 6, -1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("010-12345678", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent call = Screens.started(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialed URI is the shown number with its dash removed.
		assertEquals("tel:01012345678", call.getDataString());
		// The dialog does not change the content screen.
		assertTrue(Screens.content(a) instanceof HomeFragment);
	}
}
