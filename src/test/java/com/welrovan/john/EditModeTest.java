/*
 * Two Robolectric tests drag icons with LauncherHost press, moveTo and release, then compare
 * LauncherHost.describe text: one line for each filled cell, as dock or page number, cell index
 * and title. Each ends edit mode with a Home intent before the text is read. The first test also
 * starts a new launcher and expects the same text, so the order must be saved.
 */
package com.welrovan.john;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;

import com.welrovan.john.paging.PageGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * In edit mode icons are moved by a long press and a drag: within a page, across a page edge and
 * into the dock. Leaving edit mode keeps the new order, drops emptied pages and saves the cells.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditModeTest
{
	@Test
	public void movedIconsStayAfterEditModeAndTheNextStart()
	{
		// The settings icon alone holds page 1; A to E stand on page 2.
		for (String app : new String[] {"A", "B", "C", "D", "E"})
		{
			LauncherHost.installApp(app, "com.example." + app, "com.example." + app + ".Main");
		}
		// first is kept so it can be destroyed before the second start.
		ActivityController<LauncherActivity> first = LauncherHost.start();
		LauncherActivity activity = first.get();
		int width = activity.launcherFrame.getWidth();

		// Settings across the right edge onto page 2, dropped after its icons.
		LauncherHost.press(activity, LauncherHost.pointOf(activity, activity.getPageAt(1), 0));
		assertTrue(activity.core.isEditing());
		// Only the y of cell 12 is used; x goes two pixels from the right edge, and the 850 ms
		// hold there turns the page before the move back to the middle.
		Point edge = LauncherHost.pointOf(activity, activity.getPageAt(1), 12);
		edge.x = width - 2;
		LauncherHost.moveTo(activity, edge, 850);
		LauncherHost.moveTo(activity, new Point(width / 2, edge.y), 300);
		LauncherHost.release(activity);
		LauncherHost.settle();
		// Page numbers count from 1, so 2 is the apps' page the drag turned to.
		assertEquals(2, activity.getCurrentPage());

		// A, the first app, to the fourth cell: held at the right edge of D's cell.
		PageGroup page = activity.getPageAt(2);
		Point d = LauncherHost.pointOf(activity, page, 3);
		// Half an icon width less two pixels puts the finger just inside the right edge of D's
		// cell, which puts A after D: B C D A E Settings.
		d.x += activity.profile.iconWidth / 2 - 2;
		LauncherHost.drag(activity, LauncherHost.pointOf(activity, page, 0), d, 300);

		// C dropped back on its own cell changes nothing.
		String cells = LauncherHost.describe(activity);
		Point c = LauncherHost.pointOf(activity, page, 1);
		// A 2-pixel move keeps C over its own cell, so the text must not change.
		LauncherHost.drag(activity, c, new Point(c.x + 2, c.y + 2), 100);
		assertEquals(cells, LauncherHost.describe(activity));

		// B into the dock.
		Point dock = new Point(width / 2, activity.launcherFrame.getHeight() - activity.profile.dockHeight / 2);
		// Cell 0 now holds B, because A moved behind D.
		LauncherHost.drag(activity, LauncherHost.pointOf(activity, page, 0), dock, 300);

		// The Home key ends edit mode: page 1, left empty, is gone.
		activity.onNewIntent(new Intent(Intent.ACTION_MAIN));
		LauncherHost.settle();
		assertFalse(activity.core.isEditing());
		// Page 1 lost its only icon, so the apps' page is renumbered to page 1.
		String expected = "dock 0: B\npage 1 0: C\npage 1 1: D\npage 1 2: A\npage 1 3: E\npage 1 4: Settings\n";
		assertEquals(expected, LauncherHost.describe(activity));
		first.pause().stop().destroy();

		// A new launcher must read the same cells back.
		assertEquals(expected, LauncherHost.describe(LauncherHost.start().get()));
	}

	@Test
	public void theSparePageRenewsAndEditModeEndsCleanlyDuringADrop()
	{
		for (String app : new String[] {"A", "B"})
		{
			LauncherHost.installApp(app, "com.example." + app, "com.example." + app + ".Main");
		}
		LauncherActivity activity = LauncherHost.start().get();
		// The fling turns to page 2, where A and B stand.
		LauncherHost.fling(activity.scrollContainer, true);
		int width = activity.launcherFrame.getWidth();

		// B dropped on the spare page that edit mode adds brings another spare page.
		Point b = LauncherHost.pointOf(activity, activity.getPageAt(2), 1);
		LauncherHost.press(activity, b);
		// Pressing begins edit mode, which adds a spare empty page: three pages where there were
		// two.
		assertEquals(3, activity.getPageCount());
		LauncherHost.moveTo(activity, new Point(width - 2, b.y), 850);
		LauncherHost.moveTo(activity, new Point(width / 2, b.y), 300);
		LauncherHost.release(activity);
		LauncherHost.settle();
		assertEquals(3, activity.getCurrentPage());
		// B lands on page 3, the spare one, so another spare page is added and there are four.
		assertEquals(4, activity.getPageCount());

		// The Home key while B is still dropping back into its cell: B stays.
		b = LauncherHost.pointOf(activity, activity.getPageAt(3), 0);
		LauncherHost.press(activity, b);
		LauncherHost.release(activity);
		// The release starts B's drop back into its cell, and the Home intent comes before settle
		// lets it finish; B must still be saved on page 3.
		activity.onNewIntent(new Intent(Intent.ACTION_MAIN));
		LauncherHost.settle();
		assertEquals("page 1 0: Settings\npage 2 0: A\npage 3 0: B\n", LauncherHost.describe(activity));

		// Out of edit mode the pages turn again.
		LauncherHost.fling(activity.scrollContainer, false);
		// A backward fling from B's page 3 lands on page 2.
		assertEquals(2, activity.getCurrentPage());

		// Settings, alone on page 1, into the dock; Home on A's page keeps A's page shown.
		LauncherHost.fling(activity.scrollContainer, false);
		Point dock = new Point(width / 2, activity.launcherFrame.getHeight() - activity.profile.dockHeight / 2);
		// This drag starts edit mode again; page 1 is left empty, so the Home intent drops it and
		// A and B move down one page number.
		LauncherHost.drag(activity, LauncherHost.pointOf(activity, activity.getPageAt(1), 0), dock, 300);
		LauncherHost.fling(activity.scrollContainer, true);
		activity.onNewIntent(new Intent(Intent.ACTION_MAIN));
		LauncherHost.settle();
		assertEquals("dock 0: Settings\npage 1 0: A\npage 2 0: B\n", LauncherHost.describe(activity));
		// The launcher keeps A's page shown under its new number 1, while the page indicator
		// counts from 0.
		assertEquals(1, activity.getCurrentPage());
		assertEquals(0, activity.pageIndicator.getCurrentPage());
	}
}
