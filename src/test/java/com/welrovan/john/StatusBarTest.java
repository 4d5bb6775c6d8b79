/*
 * Starts the launcher once with no status-bar service and checks that it still shows its
 * springboard and first page. It then makes StatusBar the service that binding to the STATUS_BAR
 * filter returns, and starts a second launcher. Through the provider and listener the launcher
 * hands over, the test plays the status bar: it requests screenshots and sends an action. The dark
 * red wallpaper set before the start is what the screenshot's pixels are checked against.
 */
package com.welrovan.john;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import iandroid.screenshot.BitmapParcel;
import iandroid.screenshot.ScreenshotCallback;
import iandroid.screenshot.ScreenshotProvider;
import iandroid.statusbar.IStatusBarService;
import iandroid.system.action.ActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The status-bar app's service: the launcher registers with it, tells it of launches and answers
 * its screenshot requests; without it the launcher starts all the same.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusBarTest
{
	@Test
	public void registersOnceNotifiesLaunchesAndAnswersScreenshots()
	{
		LauncherHost.installApp("Mail", "com.example.mail", "com.example.mail.Inbox");
		ActivityController<LauncherActivity> alone = LauncherHost.start();
		// No status-bar service is registered yet, and the launcher must show its springboard and
		// first page all the same.
		assertEquals(View.VISIBLE, alone.get().springboardContainer.getVisibility());
		assertEquals(View.VISIBLE, alone.get().getPageAt(1).getVisibility());
		alone.pause().stop().destroy();

		StatusBar statusBar = new StatusBar();
		ComponentName service = new ComponentName("com.example.statusbar", "com.example.statusbar.Service");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service,
				new IntentFilter("iandroid.intent.service.STATUS_BAR"));
		// Binding to this component hands back the in-process StatusBar, so the launcher's calls
		// reach its fields directly.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service, statusBar);
		// As on a device: unbinding a connection never bound throws, and no unbind reports a disconnection.
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
		LauncherHost.setWallpaper(0xff800000);
		LauncherActivity activity = LauncherHost.start().get();
		assertEquals(View.VISIBLE, activity.springboardContainer.getVisibility());
		// Exactly one registerClient call and one registerFlags call are made at start.
		assertEquals(1, statusBar.clients);
		assertEquals(1, statusBar.flags);

		LauncherHost.tap(activity, "Mail");
		// Only the package name is passed on, not the activity class.
		assertEquals("[com.example.mail]", statusBar.launched.toString());

		List<Bitmap> answers = new ArrayList<>();
		ScreenshotCallback callback = new Answers(answers);
		// Scale 0.5 must answer with a half-size shot, and the scale 0 request below must answer
		// null.
		statusBar.screenshots.requestScreenshot(0, 0, -1, -1, 0.5f, callback);
		LauncherHost.settle();
		statusBar.screenshots.requestScreenshot(0, 0, -1, -1, 0f, callback);
		LauncherHost.settle();
		Bitmap shot = answers.get(0);
		assertEquals(activity.launcherFrame.getWidth() / 2, shot.getWidth());
		// The shot covers the status bar as well as the frame. For example, a 480 by 800 frame
		// under a 24-pixel bar gives a 240 by 412 shot.
		assertEquals((activity.launcherFrame.getHeight() + activity.getStatusBarHeight()) / 2, shot.getHeight());
		int color = shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
		// The message shows the pixel in hex. The delta of 8 allows for rounding of the
		// wallpaper's red 0x80 in the scaled shot.
		assertEquals(Integer.toHexString(color), 0x80, Color.red(color), 8);
		assertNull(answers.get(1));

		// The frame is drawn below the status bar: Mail's middle stands where the frame shows it.
		android.graphics.Point mail = LauncherHost.pointOf(activity, activity.getPageAt(2), 0);
		int inFrame = LauncherHost.draw(activity).getPixel(mail.x, mail.y);
		// In shot coordinates, a frame point moves down by the status-bar height and then halves.
		// For example, (100, 300) under a 24-pixel bar becomes (50, 162).
		int inShot = shot.getPixel(mail.x / 2, (mail.y + activity.getStatusBarHeight()) / 2);
		assertEquals(Integer.toHexString(inShot), Color.red(inFrame), Color.red(inShot), 8);

		// A choice in the status bar's action source becomes the count of the apps given a role.
		LauncherHost.installApp("Maps", "com.example.maps", "com.example.maps.Map");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
				android.net.Uri.parse("package:com.example.maps")));
		// Settled so that the launcher knows Maps before it is looked up.
		LauncherHost.settle();
		activity.core.setSpecialIndex(LauncherHost.find(activity, "Mail"), 2);
		statusBar.actions.onItemAction(null, 4);
		// Only Mail, given a role through setSpecialIndex, takes the count 4; Maps, with no role,
		// keeps 0.
		assertEquals(4, LauncherHost.find(activity, "Mail").getBadgeCount());
		assertEquals(0, LauncherHost.find(activity, "Maps").getBadgeCount());

		// The status bar announces its start: the launcher closed before it does not answer.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("iandroid.intent.action.STATUS_BAR_LAUNCHED"));
		LauncherHost.settle();
		// clients still at 1 means neither the destroyed first launcher nor the running one
		// registered again.
		assertEquals(1, statusBar.clients);
	}

	/** The status-bar app's service, as it sees the launcher. */
	static final class StatusBar extends IStatusBarService.Stub
	{
		/**
		 * Each register call returns the new count, so the first token is 1; the unregister
		 * methods leave the counts unchanged.
		 */
		int clients;
		int flags;
		/**
		 * Package names from notifyAppLaunched, in call order.
		 */
		final List<String> launched = new ArrayList<>();
		/**
		 * These stay null until the launcher hands over its provider and listener; the test then
		 * calls them directly.
		 */
		ScreenshotProvider screenshots;
		ActionListener actions;

		@Override
		public int registerClient(String packageName, String className)
		{
			return ++clients;
		}

		@Override
		public int registerFlags(String packageName, String className, boolean flag)
		{
			return ++flags;
		}

		@Override
		public void unregisterClient(int token)
		{
		}

		@Override
		public void unregisterFlags(int token)
		{
		}

		@Override
		public void notifyAppLaunched(String packageName)
		{
			launched.add(packageName);
		}

		@Override
		public void setScreenshotProvider(ScreenshotProvider provider)
		{
			screenshots = provider;
		}

		@Override
		public void setActionListener(ActionListener listener)
		{
			actions = listener;
		}
	}

	/**
	 * Collects each screenshot answer into the test's list in arrival order, keeping a null answer
	 * as null.
	 */
	static final class Answers implements ScreenshotCallback
	{
		final List<Bitmap> answers;

		Answers(List<Bitmap> answers)
		{
			this.answers = answers;
		}

		/** The answer reaches the status bar as a copy: the launcher recycles its bitmap afterwards. */
		@Override
		public void onResult(BitmapParcel result)
		{
			answers.add(result == null ? null : result.getBitmap().copy(Bitmap.Config.ARGB_8888, false));
		}
	}
}
