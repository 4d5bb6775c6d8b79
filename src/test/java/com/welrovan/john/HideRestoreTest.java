/*
 * Tests hide apps with touches on a page's remove mark and restore them through
 * ActivityAppManagement rows, reading the results from LauncherHost.describe and rows. The helpers
 * find an icon by title on pages 1 to getPageCount, scroll to its page, and build touch points
 * from cell centers and the page layout's corner positions. Starting the launcher again checks
 * that hidden and restored apps are saved.
 */
package com.welrovan.john;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.ListView;

import com.welrovan.john.model.AppIcon;
import com.welrovan.john.paging.PageGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Apps hidden with the remove mark in edit mode leave the pages for good, until the restore list
 * puts them back.
 */
@RunWith(RobolectricTestRunner.class)
public class HideRestoreTest
{
	/**
	 * The title of the settings entry that opens the restore list.
	 */
	private static final String RESTORE = "Restore Hidden Apps";

	@Test
	public void hiddenAppsStayHiddenUntilRestoredFromTheList()
	{
		for (String name : new String[] {"Notes", "Camera", "Music", "Books"})
		{
			String pkg = "com.example." + name.toLowerCase();
			LauncherHost.installApp(name, pkg, pkg + ".Main");
		}
		ActivityController<LauncherActivity> first = LauncherHost.start();
		ActivityController<ActivityAppManagement> list =
				LauncherHost.openAppManagement(first.get(), RESTORE, ActivityAppManagement.class);
		first.pause().stop();
		// With nothing hidden, the list has no rows.
		assertEquals("", LauncherHost.rows(list.get()));
		list.pause().stop().destroy();
		first.restart().resume();

		// Long-pressing Music begins edit mode so the remove marks show; Music itself stays.
		longPress(first.get(), "Music");
		tapRemoveMark(first.get(), "Notes");
		tapRemoveMark(first.get(), "Books");
		tapRemoveMark(first.get(), "Camera");
		// Back ends edit mode before the layout is read.
		first.get().onBackPressed();
		String cells = LauncherHost.describe(first.get());
		assertFalse(cells, cells.contains("Notes") || cells.contains("Books"));
		first.pause().stop().destroy();
		ActivityController<LauncherActivity> second = LauncherHost.start();
		assertEquals(cells, LauncherHost.describe(second.get()));

		list = LauncherHost.openAppManagement(second.get(), RESTORE, ActivityAppManagement.class);
		second.pause().stop();
		// Rows are sorted by title, not by the order the apps were hidden.
		assertEquals("Books;Camera;Notes;", LauncherHost.rows(list.get()));
		// While the list is open page 1 is disabled; it must be enabled again after the launcher
		// resumes.
		assertFalse(second.get().getPageAt(1).isEnabled());
		// Two quick taps: Camera's drop is still running when Notes' starts.
		ListView rows = (ListView) list.get().findViewById(R.id.list);
		// Both clicks hit position 1: the first restores Camera, Notes then moves up to position
		// 1, and the second click restores it, leaving Books.
		rows.performItemClick(null, 1, 1);
		rows.performItemClick(null, 1, 1);
		LauncherHost.settle();
		assertEquals("Books;", LauncherHost.rows(list.get()));
		list.pause().stop().destroy();
		second.restart().resume();
		LauncherHost.settle();
		assertTrue(second.get().getPageAt(1).isEnabled());
		cells = LauncherHost.describe(second.get());
		// Notes must sit in some page cell, Camera somewhere, and Books nowhere.
		assertTrue(cells, cells.matches("(?s).*page \\d+ \\d+: Notes\n.*") && cells.contains(": Camera\n")
				&& !cells.contains("Books"));

		second.pause().stop().destroy();
		assertEquals(cells, LauncherHost.describe(LauncherHost.start().get()));
	}

	@Test
	public void anAppRestoredOverAFullPageGoesToTheFirstPageWithRoom()
	{
		// Sorted by title, App 0 to App 7 fill page 2 of the 4 x 4 grid; App 8 and App 9 go to page 3.
		for (int i = 0; i < 18; i++)
		{
			LauncherHost.installApp("App " + i, "com.example.app" + i, "com.example.app" + i + ".Main");
		}
		LauncherActivity activity = LauncherHost.start().get();
		longPress(activity, "App 9");
		tapRemoveMark(activity, "App 8");
		activity.onBackPressed();
		show(activity, "App 7");

		// The list is built straight from an intent carrying mode 1 rather than through the
		// settings entry, and setup runs it through resume.
		Intent restore = new Intent(activity, ActivityAppManagement.class).putExtra("mode", 1);
		ActivityAppManagement list = Robolectric.buildActivity(ActivityAppManagement.class, restore).setup().get();
		LauncherHost.tapRow(list, "App 8");
		String cells = LauncherHost.describe(activity);
		// Page 1 holds only the settings icon in cell 0, so App 8 goes to its cell 1 instead of
		// back to its old page.
		assertTrue(cells, cells.contains("page 1 1: App 8\n"));
	}

	/** Holds the icon until edit mode begins, then lets it go where it was. */
	private static void longPress(LauncherActivity activity, String title)
	{
		PageGroup page = show(activity, title);
		Point cell = LauncherHost.cellCenter(page, indexOf(page, title));
		// The DOWN goes to the page in its own coordinates.
		LauncherHost.touch(page, MotionEvent.ACTION_DOWN, cell.x, cell.y, 0);
		LauncherHost.settle();
		int[] pageAt = new int[2];
		int[] frameAt = new int[2];
		page.getLocationInWindow(pageAt);
		activity.launcherFrame.getLocationInWindow(frameAt);
		// The UP goes to launcherFrame, so the cell center is shifted by the page's offset from
		// the frame in the window; its time of 1000 ms after the DOWN is the hold.
		LauncherHost.touch(activity.launcherFrame, MotionEvent.ACTION_UP, cell.x + pageAt[0] - frameAt[0],
				cell.y + pageAt[1] - frameAt[1], 1000);
		LauncherHost.settle();
	}

	/** A touch on the remove mark at the top left corner of the icon. */
	private static void tapRemoveMark(LauncherActivity activity, String title)
	{
		PageGroup page = show(activity, title);
		Point corner = new Point();
		// positionOf writes the cell's top-left corner into corner; one pixel inside that, plus
		// the page's top padding, lands on the mark.
		page.getPageLayout().positionOf(indexOf(page, title), page.getCount(), corner);
		int y = corner.y + page.getPaddingTop() + 1;
		LauncherHost.touch(page, MotionEvent.ACTION_DOWN, corner.x + 1, y, 0);
		LauncherHost.touch(page, MotionEvent.ACTION_UP, corner.x + 1, y, 50);
		LauncherHost.settle();
	}

	/** Scrolls to the page that holds the icon. */
	private static PageGroup show(LauncherActivity activity, String title)
	{
		for (int screen = 1; screen <= activity.getPageCount(); screen++)
		{
			if (indexOf(activity.getPageAt(screen), title) >= 0)
			{
				// Page 1 scrolls to x equal to pageWidth, so page n is shown at n times pageWidth.
				activity.scrollContainer.scrollTo(screen * activity.pageWidth, 0);
				LauncherHost.settle();
				return activity.getPageAt(screen);
			}
		}
		throw new AssertionError("no icon " + title);
	}

	private static int indexOf(PageGroup page, String title)
	{
		for (int cell = 0; cell < page.getCount(); cell++)
		{
			AppIcon icon = page.getItem(cell);
			if (icon != null && title.equals(icon.getTitle()))
			{
				return cell;
			}
		}
		// -1 tells show that the title is not on this page, so it tries the next one.
		return -1;
	}
}
