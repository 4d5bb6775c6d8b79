/*
 * Robolectric tests that drive the launcher through LauncherHost: they install apps, start the
 * activity, send broadcasts and settle, then find icons by title to read their badge count and
 * specialIndex. chooseRole runs the App Roles list activity and then the dialog it leaves on the
 * launcher; it pauses the launcher while the list is in front and resumes it before the dialog is
 * read. MessageStore is registered under the sms authority and answers every query with two rows,
 * which the Messages role shows as its count.
 */
package com.welrovan.john;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListAdapter;

import com.welrovan.john.appmanager.AppItem;
import com.welrovan.john.model.AppIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Badge and notification broadcasts show counts on the icons they name; a role chosen for an
 * icon moves to it from the icon that had it and is kept.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BadgeRoleTest
{
	@Test
	public void countsShowOnTheirIconAndARoleMovesAndStays()
	{
		LauncherHost.installApp("Mail", "com.example.mail", "com.example.mail.Inbox");
		LauncherHost.installApp("Maps", "com.example.maps", "com.example.maps.Map");
		LauncherHost.installApp("Notes", "com.example.notes", "com.example.notes.Main");
		LauncherHost.installApp("Books", "com.example.books", "com.example.books.Main");
		LauncherHost.installApp("Clock", "com.example.clock", "com.example.clock.Main");
		// The first controller is kept so it can be destroyed later, and the roles checked again
		// on a second start.
		ActivityController<LauncherActivity> first = LauncherHost.start();
		LauncherActivity activity = first.get();

		// A count of 3 for Mail's exact package and class reaches only Mail, so Maps stays 0; a
		// later count of 0 clears Mail.
		badge("com.example.mail", "com.example.mail.Inbox", 3);
		assertEquals(3, LauncherHost.find(activity, "Mail").getBadgeCount());
		assertEquals(0, LauncherHost.find(activity, "Maps").getBadgeCount());
		badge("com.example.mail", "com.example.mail.Inbox", 0);
		assertEquals(0, LauncherHost.find(activity, "Mail").getBadgeCount());

		// The notification-count broadcast has its own action and extra names; the badge update of
		// 2 sent after it does not replace its 5.
		Intent notification = new Intent("iandroid.intent.action.NOTIFICATION_COUNT").putExtra("package", "com.example.maps")
				.putExtra("activity", "com.example.maps.Map").putExtra("notificationCount", 5);
		RuntimeEnvironment.getApplication().sendBroadcast(notification);
		LauncherHost.settle();
		badge("com.example.maps", "com.example.maps.Map", 2);
		assertEquals(5, LauncherHost.find(activity, "Maps").getBadgeCount());
		// Broadcasts that name no app change no count.
		badge(null, "com.example.maps.Map", 7);
		// This one names the package but has no activity extra, so Maps also stays at 5.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("iandroid.intent.action.NOTIFICATION_COUNT")
				.putExtra("package", "com.example.maps").putExtra("notificationCount", 7));
		LauncherHost.settle();
		assertEquals(5, LauncherHost.find(activity, "Maps").getBadgeCount());

		// Clock held over Books makes a folder of the two, which the list of roles leaves out.
		LauncherHost.fling(activity.scrollContainer, true);
		// Apps sort by title, so cell 0 of page 2 is Books and cell 1 is Clock; the 1400 ms hold
		// over Books is what makes the folder.
		LauncherHost.press(activity, LauncherHost.pointOf(activity, activity.getPageAt(2), 1));
		LauncherHost.moveTo(activity, LauncherHost.pointOf(activity, activity.getPageAt(2), 0), 1400);
		LauncherHost.release(activity);
		LauncherHost.settle();
		// The Home intent ends the edit mode that the press began, so describe reads the settled
		// layout.
		activity.onNewIntent(new Intent(Intent.ACTION_MAIN));
		LauncherHost.settle();
		String cells = LauncherHost.describe(activity);
		assertTrue(cells, cells.contains("page 2 0: Folder [Books;Clock;]"));

		// Notes taking the role Mail held moves it: Mail falls back to 0 and Notes gets 2.
		chooseRole(first, "Mail", "Messages");
		chooseRole(first, "Notes", "Messages");
		assertEquals(0, LauncherHost.find(activity, "Mail").specialIndex);
		assertEquals(2, LauncherHost.find(activity, "Notes").specialIndex);
		// Destroying the first activity and starting another checks that the roles outlast the
		// activity.
		first.pause().stop().destroy();

		ActivityController<LauncherActivity> second = LauncherHost.start();
		activity = second.get();
		LauncherHost.fling(activity.scrollContainer, true);
		assertEquals(0, LauncherHost.find(activity, "Mail").specialIndex);
		assertEquals(2, LauncherHost.find(activity, "Notes").specialIndex);
		// Choosing Messages for Mail again moves the role back, so the move also works after a new
		// start.
		chooseRole(second, "Mail", "Messages");
		assertEquals(2, LauncherHost.find(activity, "Mail").specialIndex);
		assertEquals(0, LauncherHost.find(activity, "Notes").specialIndex);
	}

	@Test
	public void theUnreadMessageCountFollowsTheMessagesRole()
	{
		// create("sms") registers MessageStore under that authority, so the launcher's
		// unread-message query reaches it.
		Robolectric.buildContentProvider(MessageStore.class).create("sms");
		LauncherHost.installApp("Mail", "com.example.mail", "com.example.mail.Inbox");
		LauncherHost.installApp("Notes", "com.example.notes", "com.example.notes.Main");
		ActivityController<LauncherActivity> launcher = LauncherHost.start();
		LauncherActivity activity = launcher.get();

		chooseRole(launcher, "Mail", "Messages");
		LauncherHost.fling(activity.scrollContainer, true);
		// After the role is set and the page flung, Mail shows the provider's two rows; once Notes
		// takes the role, Mail drops to 0 and Notes shows 2.
		assertEquals(2, LauncherHost.find(activity, "Mail").getBadgeCount());
		chooseRole(launcher, "Notes", "Messages");
		LauncherHost.fling(activity.scrollContainer, false);
		assertEquals(0, LauncherHost.find(activity, "Mail").getBadgeCount());
		assertEquals(2, LauncherHost.find(activity, "Notes").getBadgeCount());
	}

	/** The phone's message store, with two unread messages in the inbox. */
	public static class MessageStore extends ContentProvider
	{
		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// Every query, whatever its uri, selection or order, gets the same two-row cursor, so
			// the count is always 2.
			MatrixCursor inbox = new MatrixCursor(new String[] { "_id" });
			inbox.addRow(new Object[] { 1 });
			inbox.addRow(new Object[] { 2 });
			return inbox;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	/**
	 * A null pkg still sends the package extra, with a null value; the first test uses this for a
	 * broadcast that names no app.
	 */
	private static void badge(String pkg, String cls, int count)
	{
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE").putExtra("badge_count_package_name", pkg)
				.putExtra("badge_count_class_name", cls).putExtra("badge_count", count);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		LauncherHost.settle();
	}

	/**
	 * Opens App Roles from the settings icon, checks that it lists the apps but no folder and not
	 * the settings icon, taps the icon's row, then the role in the dialog that opens for it.
	 */
	private static void chooseRole(ActivityController<LauncherActivity> launcher, String title, String role)
	{
		// The list opens from the launcher's settings entry; the launcher is then paused and
		// stopped while the list is in front.
		ActivityController<ActivityAppManagement> list =
				LauncherHost.openAppManagement(launcher.get(), "App Roles", ActivityAppManagement.class);
		launcher.pause().stop();
		String rows = LauncherHost.rows(list.get());
		assertTrue(rows, rows.contains("Mail;") && rows.contains("Notes;"));
		assertFalse(rows, rows.contains("Folder;") || rows.contains("Settings;"));
		LauncherHost.tapRow(list.get(), title);
		// Tapping a row must finish the list and leave a dialog for the launcher, which appears
		// once the launcher resumes.
		assertTrue(list.get().isFinishing());
		list.pause().stop().destroy();
		launcher.restart().resume();
		LauncherHost.settle();
		// The dialog's title must be the tapped app, and its rows are AppItems, searched by title
		// for the role.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		shadowOf(dialog).clickOnItem(indexOf(dialog.getListView().getAdapter(), role));
		LauncherHost.settle();
	}

	/**
	 * A missing title throws an AssertionError naming it instead of returning an index; a row that
	 * is not an AppItem fails the cast.
	 */
	private static int indexOf(ListAdapter adapter, String title)
	{
		for (int i = 0; i < adapter.getCount(); i++)
		{
			if (title.equals(((AppItem) adapter.getItem(i)).getTitle()))
			{
				return i;
			}
		}
		throw new AssertionError("no row " + title);
	}
}
