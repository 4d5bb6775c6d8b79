/*
 * One long test makes a folder by holding one icon over another with LauncherHost press, moveTo
 * and release, then checks the describe text, the open folder's views, a rename and an app start.
 * The launcher is destroyed and started again twice, so each check after a start reads saved
 * state. The last part keeps tapping the folder open and dragging its first filled cell out until
 * the page's first cell no longer holds a FolderIcon.
 */
package com.welrovan.john;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.welrovan.john.model.FolderIcon;
import com.welrovan.john.paging.PageGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * An icon held over another makes a folder there; more icons join it; a tap opens it, its title
 * field renames it, and dragging its icons out removes it. It comes back at the next start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderTest
{
	@Test
	public void makeJoinOpenRenameAndEmptyAFolder()
	{
		for (String app : new String[] {"A", "B", "C", "D"})
		{
			LauncherHost.installApp(app, "com.example." + app, "com.example." + app + ".Main");
		}
		ActivityController<LauncherActivity> first = LauncherHost.start();
		LauncherActivity activity = first.get();
		LauncherHost.fling(activity.scrollContainer, true);
		PageGroup page = activity.getPageAt(2);
		Point a = LauncherHost.pointOf(activity, page, 0);
		DeviceProfile profile = activity.profile;
		// grid, the center of the content area, is the drop point inside an open folder; below is
		// half a cell under the content's bottom edge and is used to carry icons out.
		Point grid = new Point(profile.contentLeft + profile.contentWidth / 2,
				profile.contentTop + profile.contentHeight / 2);
		Point below = new Point(grid.x, profile.contentTop + profile.contentHeight + profile.cellHeight / 2);

		// D held over C opens a folder; D carried out below it and back to its cell leaves C alone.
		Point d = LauncherHost.pointOf(activity, page, 3);
		LauncherHost.press(activity, d);
		// Holding D 1400 ms over C is what opens a folder before any release.
		LauncherHost.moveTo(activity, LauncherHost.pointOf(activity, page, 2), 1400);
		assertTrue(activity.isFolderOpen());
		LauncherHost.moveTo(activity, below, 300);
		LauncherHost.moveTo(activity, d, 300);
		LauncherHost.release(activity);
		LauncherHost.settle();
		assertEquals("page 1 0: Settings\npage 2 0: A\npage 2 1: B\npage 2 2: C\npage 2 3: D\n",
				LauncherHost.describe(activity));

		// B held over A: the folder made in A's cell opens, and B is let go in it.
		LauncherHost.press(activity, LauncherHost.pointOf(activity, page, 1));
		LauncherHost.moveTo(activity, a, 1400);
		assertTrue(activity.isFolderOpen());
		LauncherHost.moveTo(activity, grid, 300);
		LauncherHost.release(activity);
		LauncherHost.settle();
		// A tap beside the folder, over the pages, closes it.
		int beside = profile.contentLeft / 2;
		LauncherHost.touch(activity.launcherFrame, MotionEvent.ACTION_DOWN, beside, a.y, 0);
		LauncherHost.touch(activity.launcherFrame, MotionEvent.ACTION_UP, beside, a.y, 50);
		LauncherHost.settle();
		assertFalse(activity.isFolderOpen());

		// C held over the folder opens it, and stays in it through a small move.
		LauncherHost.press(activity, LauncherHost.pointOf(activity, page, 2));
		LauncherHost.moveTo(activity, a, 1400);
		LauncherHost.moveTo(activity, new Point(a.x + 3, a.y + 3), 400);
		LauncherHost.release(activity);
		LauncherHost.settle();
		activity.onNewIntent(new Intent(Intent.ACTION_MAIN));
		activity.onNewIntent(new Intent(Intent.ACTION_MAIN));
		LauncherHost.settle();
		// The folder keeps A's cell 0 and lists A, B and C in the order they joined; D moves up to
		// cell 1.
		assertEquals("page 1 0: Settings\npage 2 0: Folder [A;B;C;]\npage 2 1: D\n",
				LauncherHost.describe(activity));

		// A tap opens it over the pages, showing the three.
		LauncherHost.tap(activity, "Folder");
		assertEquals(View.VISIBLE, activity.folderContainer.getVisibility());
		// An open folder leaves the pages INVISIBLE rather than GONE, so their layout keeps its
		// space.
		assertEquals(View.INVISIBLE, activity.springboardContainer.getVisibility());
		PageGroup shown = activity.folderController.getPageView(0);
		assertEquals("A", shown.getItem(0).getTitle());
		assertEquals("B", shown.getItem(1).getTitle());
		assertEquals("C", shown.getItem(2).getTitle());

		// "Work" and Enter rename it; a blank name keeps "Work".
		rename(activity, "Work");
		// A name of one space counts as blank, and rename checks that the model still holds Work.
		rename(activity, " ");
		assertEquals("Work", activity.folderTitle.getText().toString());
		// An app in the open folder starts like one on a page.
		LauncherHost.tap(activity.folderController.getPageView(0), 0);
		assertEquals("com.example.A",
				shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		activity.onBackPressed();
		LauncherHost.settle();
		first.pause().stop().destroy();

		ActivityController<LauncherActivity> second = LauncherHost.start();
		activity = second.get();
		// After a new start the folder carries its new title, so the rename was saved.
		assertEquals("page 1 0: Settings\npage 2 0: Work [A;B;C;]\npage 2 1: D\n",
				LauncherHost.describe(activity));

		// Its icons dragged out below its grid, one by one, until no folder is left.
		while (activity.getPageAt(2).getItem(0) instanceof FolderIcon)
		{
			LauncherHost.tap(activity, "Work");
			PageGroup folderPage = activity.folderController.getPageView(0);
			int icon = 0;
			// Cells emptied by earlier drags read as null, so the scan skips them to reach an icon
			// that is left.
			while (folderPage.getItem(icon) == null)
			{
				icon++;
			}
			LauncherHost.drag(activity, LauncherHost.pointOf(activity, folderPage, icon), below, 300);
		}
		activity.onNewIntent(new Intent(Intent.ACTION_MAIN));
		LauncherHost.settle();
		String cells = LauncherHost.describe(activity);
		// Each app must stand alone on a cell line, in any order, with no Work left.
		assertFalse(cells, cells.contains("Work"));
		for (String app : new String[] {"A", "B", "C", "D"})
		{
			assertTrue(cells, cells.contains(": " + app + "\n"));
		}
		second.pause().stop().destroy();
		// A third start must read back the same cells.
		assertEquals(cells, LauncherHost.describe(LauncherHost.start().get()));
	}

	/** Types the name into the open folder's title field and presses Enter. */
	private static void rename(LauncherActivity activity, String name)
	{
		// Focus comes first, so the Enter key goes to the title field.
		activity.folderTitle.requestFocus();
		activity.folderTitle.setText(name);
		activity.folderTitle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The model is checked right after Enter: Work after the first call, and still Work after
		// the blank one.
		assertEquals("Work", activity.folderController.getModel().getTitle());
	}
}
