/*
 * Drives the launcher through LauncherHost with taps, broadcasts and lifecycle calls, and reads
 * the intents it started from Robolectric's shadows. After each step, settle runs the main looper
 * so that posted work and animations finish before activity.state, the springboard's visibility or
 * describe are read. The tests cover a return from another app after screen-off and user-present,
 * taps on apps and on the settings icon, the resume animation over a page with a gap, a tap on an
 * app whose package is gone, and the count of ad requests per launch.
 */
package com.welrovan.john;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A tap on an icon starts what it stands for; coming back home plays the resume animation.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{

	@Test
	public void tapsStartAppsAndSettingsAndResumeAnimates()
	{
		ComponentName mail = LauncherHost.installApp("Mail", "com.example.mail", "com.example.mail.Inbox");
		ComponentName maps = LauncherHost.installApp("Maps", "com.example.maps", "com.example.maps.Map");
		ActivityController<LauncherActivity> controller = LauncherHost.start();
		LauncherActivity activity = controller.get();

		// Another app in front, the screen off and on again, then Home: the pages show.
		controller.pause().stop();
		// Both broadcasts arrive while the activity is stopped, so the resume that follows comes
		// after an unlock as well as after another app.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		LauncherHost.settle();
		controller.restart().start().resume();
		LauncherHost.settle();
		// State 0 with a visible springboard is what these tests take as the pages being shown
		// once the resume animation has ended.
		assertEquals(0, activity.state);
		assertEquals(View.VISIBLE, activity.springboardContainer.getVisibility());

		LauncherHost.tap(activity, "Mail");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(mail, started.getComponent());
		// Calling onPause and onResume directly stands for coming back from the started app
		// without the activity being rebuilt.
		activity.onPause();
		activity.onResume();
		LauncherHost.settle();
		assertEquals(0, activity.state);
		assertEquals(View.VISIBLE, activity.springboardContainer.getVisibility());

		LauncherHost.tap(activity, "Maps");
		assertEquals(maps, shadowOf(activity).getNextStartedActivity().getComponent());
		LauncherHost.settle();

		LauncherHost.tap(activity, "Settings");
		assertEquals(PreferenceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theResumeAnimationDrawsAPageWithAnEmptyCell()
	{
		LauncherHost.installApp("Mail", "com.example.mail", "com.example.mail.Inbox");
		LauncherHost.installApp("Maps", "com.example.maps", "com.example.maps.Map");
		LauncherHost.installApp("Notes", "com.example.notes", "com.example.notes.Main");
		LauncherActivity activity = LauncherHost.start().get();
		// The fling moves to page 2, where the apps are, so the resume animation at the end of
		// this test draws that page and its gap.
		LauncherHost.fling(activity.scrollContainer, true);
		// Notes comes back to its old cell 2 after Maps and Notes went: cell 1 stays empty.
		for (String pkg : new String[] { "com.example.notes", "com.example.maps" })
		{
			// The package leaves the package manager before the broadcast is sent, so the launcher
			// already sees it gone when it handles the removal.
			shadowOf(activity.getPackageManager()).removePackage(pkg);
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
			LauncherHost.settle();
		}
		LauncherHost.installApp("Notes", "com.example.notes", "com.example.notes.Main");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
		LauncherHost.settle();
		// Page 1 holds only the settings icon, Mail is in cell 0 of page 2, and Notes is in cell
		// 2, with cell 1 left empty.
		assertEquals("page 1 0: Settings\npage 2 0: Mail\npage 2 2: Notes\n", LauncherHost.describe(activity));

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		LauncherHost.settle();
		assertEquals(0, activity.state);
		assertEquals(View.VISIBLE, activity.springboardContainer.getVisibility());
	}

	@Test
	public void aRemovedAppShowsTheMessageAndStartsNothing()
	{
		LauncherHost.installApp("Mail", "com.example.mail", "com.example.mail.Inbox");
		LauncherActivity activity = LauncherHost.start().get();
		// With checkActivities on, Robolectric refuses to start an activity it cannot resolve, so
		// tapping the removed Mail records no intent.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(activity.getPackageManager()).removePackage("com.example.mail");

		LauncherHost.tap(activity, "Mail");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.message_cannot_run), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theRefusedLicenceMakesEachLaunchAskForAnAd()
	{
		LauncherHost.installApp("Mail", "com.example.mail", "com.example.mail.Inbox");
		LauncherActivity activity = LauncherHost.start().get();
		// cachedCount is checked right after start. The recorded requests are cleared after that
		// check, so the size checked next counts only the requests the tap makes.
		assertEquals(2, activity.cachedCount);
		InterstitialAd.requests.clear();

		LauncherHost.tap(activity, "Mail");
		assertEquals(1, InterstitialAd.requests.size());
		assertEquals("com.example.mail", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}
}
