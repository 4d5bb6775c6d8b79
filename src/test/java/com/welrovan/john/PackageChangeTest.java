/*
 * Sends package added, removed and changed broadcasts, and the external-storage broadcasts, to the
 * running launcher, settling after each one. It reads the results through describe, find and the
 * pixels of the icons' bitmaps. The first test also saves a folder straight into the cache and
 * restarts, then checks that the folder goes when its only app is removed. The second checks that
 * apps on storage that has gone are dimmed and start nothing, then work again once the storage
 * returns.
 */
package com.welrovan.john;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.FolderIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The system's package and storage broadcasts keep the icons in step with what is installed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackageChangeTest
{
	@Test
	public void installsRemovalsChangesAndStorageShowOnThePages()
	{
		LauncherHost.installApp("Mail", "com.example.mail", "com.example.mail.Inbox");
		ActivityController<LauncherActivity> first = LauncherHost.start();
		LauncherActivity activity = first.get();

		LauncherHost.installApp("Notes", "com.example.notes", "com.example.notes.Main");
		send(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
		LauncherHost.installApp("Clock", "com.example.clock", "com.example.clock.Main");
		send(Intent.ACTION_PACKAGE_ADDED, "com.example.clock");
		// The cells are captured after both installs; the repeated ACTION_PACKAGE_ADDED for Notes
		// must leave them unchanged, so a duplicate broadcast adds no second icon.
		String cells = LauncherHost.describe(activity);
		assertEquals(cells, 1, LauncherHost.count(cells, ": Notes\n"));
		assertEquals(cells, 1, LauncherHost.count(cells, ": Clock\n"));
		send(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
		assertEquals(cells, LauncherHost.describe(activity));

		// A folder that holds Notes, as a drag would have saved it, is read back by a second start.
		FolderIcon folder = activity.cache.createFolder(activity.core, "Tools");
		activity.cache.savePosition(folder, IconCache.pack(1, 5));
		// Notes is saved under the folder's itemId, which puts it inside the folder read back by
		// the next start; both positions are built with IconCache.pack.
		activity.cache.savePosition(LauncherHost.find(activity, "Notes"), folder.itemId, IconCache.pack(0, 0));
		// The first activity is destroyed before the second start, so the folder can come back
		// only from what was saved.
		first.pause().stop().destroy();
		activity = LauncherHost.start().get();
		assertTrue(LauncherHost.describe(activity), LauncherHost.describe(activity).contains(": Tools [Notes;]\n"));

		shadowOf(activity.getPackageManager()).removePackage("com.example.notes");
		send(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
		shadowOf(activity.getPackageManager()).removePackage("com.example.clock");
		send(Intent.ACTION_PACKAGE_REMOVED, "com.example.clock");
		cells = LauncherHost.describe(activity);
		// Tools is expected to go with Notes, its only item.
		assertFalse(cells, cells.contains("Notes") || cells.contains("Tools") || cells.contains("Clock"));
		// A removal for a package that was never installed must change nothing.
		send(Intent.ACTION_PACKAGE_REMOVED, "com.example.none");
		assertEquals(cells, LauncherHost.describe(activity));

		// The same package and activity are installed again under the label Post;
		// ACTION_PACKAGE_CHANGED must relabel the existing icon and leave no Mail.
		LauncherHost.installApp("Post", "com.example.mail", "com.example.mail.Inbox");
		send(Intent.ACTION_PACKAGE_CHANGED, "com.example.mail");
		cells = LauncherHost.describe(activity);
		assertTrue(cells, cells.contains(": Post\n") && !cells.contains("Mail"));
	}

	@Test
	public void appsOnStorageThatIsGoneAreGreyAndStartNothingUntilItReturns()
	{
		LauncherHost.installApp("Wren", "com.example.wren", "com.example.wren.Main");
		LauncherHost.installApp("Quill", "com.example.quill", "com.example.quill.Main");
		LauncherActivity activity = LauncherHost.start().get();
		// A drag started on page 1 lets go of page 2's bitmaps; Home ends edit mode.
		LauncherHost.press(activity, LauncherHost.pointOf(activity, activity.getPageAt(1), 0));
		LauncherHost.release(activity);
		activity.onNewIntent(new Intent(Intent.ACTION_MAIN));
		LauncherHost.settle();

		// These broadcasts name their packages in EXTRA_CHANGED_PACKAGE_LIST rather than in a data
		// URI, hence sendStorage.
		sendStorage(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE, "com.example.wren", "com.example.quill");
		LauncherHost.tap(activity, "Wren");
		LauncherHost.tap(activity, "Quill");
		// Neither tap may start anything while the storage is gone.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(isGrey(LauncherHost.find(activity, "Wren")) && isGrey(LauncherHost.find(activity, "Quill")));

		sendStorage(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE, "com.example.wren", "com.example.quill");
		assertFalse(isGrey(LauncherHost.find(activity, "Wren")) || isGrey(LauncherHost.find(activity, "Quill")));
		LauncherHost.tap(activity, "Quill");
		assertEquals("com.example.quill", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	private static void send(String action, String pkg)
	{
		// The package travels as a "package:" URI, the form in which package broadcasts carry it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
		LauncherHost.settle();
	}

	private static void sendStorage(String action, String... packages)
	{
		Intent intent = new Intent(action).putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, packages);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		LauncherHost.settle();
	}

	/** Whether the icon is drawn dimmed, from a bitmap with no colour in it. */
	private static boolean isGrey(AppIcon icon)
	{
		// A pixel counts as grey when its red, green and blue are equal: (120, 120, 120) is grey
		// and (120, 121, 120) is not. One coloured pixel anywhere makes the whole bitmap coloured.
		Bitmap bitmap = icon.getIcon();
		boolean colour = false;
		for (int x = 0; x < bitmap.getWidth(); x++)
		{
			for (int y = 0; y < bitmap.getHeight(); y++)
			{
				int pixel = bitmap.getPixel(x, y);
				colour |= Color.red(pixel) != Color.green(pixel) || Color.green(pixel) != Color.blue(pixel);
			}
		}
		// Both the dimmed flag and a colourless bitmap are required, so a dimmed icon that is
		// still drawn in colour fails.
		return icon.isDimmed() && !colour;
	}
}
