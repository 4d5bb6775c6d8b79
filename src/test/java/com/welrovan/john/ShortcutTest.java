/*
 * Drives the launcher under Robolectric in three stages. First, two shortcut-making activities are
 * registered, the Add Shortcut list is opened from a first launcher, and picks are answered
 * through the shadow activity. Second, INSTALL_SHORTCUT broadcasts add more shortcuts, with an app
 * install between them. Third, a second launcher started after the first is destroyed must show
 * the same cells, and taps on the restored shortcuts must start their stored intents.
 * LauncherHost.settle follows every result or broadcast before anything is checked.
 */
package com.welrovan.john;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Shortcuts made by other apps, picked from the Add Shortcut list or sent by broadcast, land on
 * the home screen, start their intent and come back at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest
{
	/**
	 * Only the data URIs of these targets are compared with what taps on the restored shortcuts
	 * start.
	 */
	private static final Intent CALL = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5551234"));
	private static final Intent NEWS = new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example.com"));

	@Test
	public void shortcutsFromTheListAndTheBroadcastLandOnTheHomeScreen()
	{
		installShortcutMaker("com.example.contacts", "Direct dial");
		installShortcutMaker("com.example.browser", "Bookmark");
		ActivityController<LauncherActivity> first = LauncherHost.start();
		ActivityController<ActivityShortcutManagement> list =
				LauncherHost.openAppManagement(first.get(), "Add Shortcut", ActivityShortcutManagement.class);
		// The first launcher is paused and stopped as it would be under the list, and is restarted
		// only after the list is destroyed.
		first.pause().stop();
		// The browser was installed second, yet Bookmark comes first, so the rows follow the
		// labels and not the install order.
		assertEquals("Bookmark;Direct dial;", LauncherHost.rows(list.get()));
		// Each pick taps a row, answers the started maker with a result, and should raise a toast
		// naming the shortcut's title.
		pick(list.get(), "Direct dial", shortcut("Call Mom", CALL));
		assertEquals("Shortcut \"Call Mom\" created", ShadowToast.getTextOfLatestToast());
		pick(list.get(), "Bookmark", shortcut("News", NEWS));
		// This result lacks EXTRA_SHORTCUT_INTENT and must raise no toast, so the count stays at
		// two: one for Call Mom and one for News.
		pick(list.get(), "Bookmark", new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Nothing"));
		assertEquals(2, ShadowToast.shownToastCount());
		list.pause().stop().destroy();
		first.restart().resume();

		send(shortcut("Weather", new Intent(Intent.ACTION_VIEW, Uri.parse("https://weather.example.com"))));
		LauncherHost.installApp("Maps", "com.example.maps", "com.example.maps.Main");
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
		send(shortcut("Traffic", new Intent(Intent.ACTION_VIEW, Uri.parse("https://traffic.example.com"))));
		String cells = LauncherHost.describe(first.get());
		for (String title : new String[] {"Call Mom", "News", "Weather", "Maps"})
		{
			// (?s) lets .* cross lines, so the title may sit on any line of the description; the
			// trailing newline requires the whole line to end with the title. The cells are passed
			// as the message so that a failure shows the layout.
			assertTrue(cells, cells.matches("(?s).*page \\d+ \\d+: " + title + "\n.*"));
		}
		// Traffic was sent after the Maps install broadcast and must not appear, while Weather,
		// sent before it, must.
		assertFalse(cells, cells.contains("Traffic"));

		first.pause().stop().destroy();
		LauncherActivity second = LauncherHost.start().get();
		// The second launcher starts only after the first is destroyed, so matching cells can come
		// only from what the first one stored.
		assertEquals(cells, LauncherHost.describe(second));
		LauncherHost.tap(second, "Call Mom");
		// A tap on a restored shortcut must start the intent stored for it; only the data URI is
		// compared.
		assertEquals(CALL.getData(), shadowOf(second).getNextStartedActivity().getData());
		LauncherHost.tap(second, "News");
		assertEquals(NEWS.getData(), shadowOf(second).getNextStartedActivity().getData());
	}

	/** Installs an activity that makes shortcuts (answers ACTION_CREATE_SHORTCUT). */
	private static void installShortcutMaker(String pkg, String label)
	{
		// The label is set as the activity's non-localized label, which is the row text the list
		// is expected to show.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName component = new ComponentName(pkg, pkg + ".CreateShortcut");
		pm.addActivityIfNotPresent(component).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_CREATE_SHORTCUT);
		// CATEGORY_DEFAULT lets the filter match lookups limited to default activities, as
		// implicit startActivity calls are.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(component, filter);
	}

	/**
	 * The shortcut carries only its name and target as extras and has no action; send adds the
	 * action for the broadcast case.
	 */
	private static Intent shortcut(String title, Intent target)
	{
		return new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, title).putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
	}

	/** A tap on the list's row, then the activity it started answers with this result. */
	private static void pick(Activity list, String row, Intent result)
	{
		LauncherHost.tapRow(list, row);
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		// The list must ask for the shortcut with request code 0. receiveResult then delivers
		// RESULT_OK for that same request, as if the maker had finished.
		assertEquals(0, started.requestCode);
		shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, result);
		LauncherHost.settle();
	}

	private static void send(Intent shortcut)
	{
		// setAction changes the given intent and returns it. The action is the launcher's
		// install-shortcut broadcast.
		RuntimeEnvironment.getApplication().sendBroadcast(shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT"));
		LauncherHost.settle();
	}
}
