/*
 * Sets a solid wallpaper, draws the launcher, and samples pixels at the middle of the page grid
 * and inside the dock; both must show the wallpaper's colour. Each later wallpaper change is
 * announced with ACTION_WALLPAPER_CHANGED and settled before getFolderStyle is checked. Dark red
 * gives 0 and light grey gives 1 in the default mode, while themeMode "black" keeps 1 whatever the
 * wallpaper. Last, a themeMode change alone must bring back the folder title's starting colour and
 * background.
 */
package com.welrovan.john;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The wallpaper shows behind the pages and, blurred, in the dock; the theme follows its
 * brightness in "auto" and the chosen colour otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest
{
	@Test
	public void theWallpaperShowsBehindPagesAndDockAndSetsTheFolderStyle()
	{
		LauncherHost.setWallpaper(0xff800000);
		LauncherActivity activity = LauncherHost.start().get();
		Bitmap screen = LauncherHost.draw(activity);
		int x = screen.getWidth() / 2;
		// The vertical middle of the page grid is its top offset plus half its height.
		int gridMiddle = activity.profile.pageOffsetY + activity.profile.gridHeight / 2;
		// A quarter of the dock's height above the bottom edge falls inside the dock, where a
		// solid wallpaper should still read as its own colour.
		int dock = screen.getHeight() - activity.profile.dockHeight / 4;
		assertNear(0xff800000, screen.getPixel(x, gridMiddle));
		assertNear(0xff800000, screen.getPixel(x, dock));
		// Dark red in the default mode gives folder style 0; the title's colour and background
		// state are saved for the final check.
		assertEquals(0, activity.core.getFolderStyle());
		int titleColor = activity.folderTitle.getCurrentTextColor();
		// The ConstantState is later compared with assertSame, so the title must get back the same
		// drawable source, not just a similar look.
		Drawable.ConstantState titleArt = activity.folderTitleArea.getBackground().getConstantState();

		LauncherHost.setWallpaper(0xfff0f0f0);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		LauncherHost.settle();
		screen = LauncherHost.draw(activity);
		assertNear(0xfff0f0f0, screen.getPixel(x, gridMiddle));
		assertEquals(1, activity.core.getFolderStyle());

		// commit writes synchronously, so the mode is stored before the next broadcast; under
		// "black", dark red still gives style 1.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("themeMode", "black").commit();
		LauncherHost.setWallpaper(0xff800000);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		LauncherHost.settle();
		assertEquals(1, activity.core.getFolderStyle());

		// Style 0 reached by a theme change gives the folder title the look it had at the start.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("themeMode", "white").commit();
		// No wallpaper broadcast is sent here: the preference change alone, once settled, must
		// restore the title.
		LauncherHost.settle();
		assertEquals(titleColor, activity.folderTitle.getCurrentTextColor());
		assertSame(titleArt, activity.folderTitleArea.getBackground().getConstantState());
	}

	/** The background is kept as RGB_565, so a colour comes back a few steps off. */
	private static void assertNear(int expected, int color)
	{
		// Alpha is not compared. A difference below 8 per channel covers red and blue, which
		// RGB_565 keeps in its coarser 5-bit steps.
		assertTrue(Integer.toHexString(color), Math.abs(Color.red(color) - Color.red(expected)) < 8
				&& Math.abs(Color.green(color) - Color.green(expected)) < 8
				&& Math.abs(Color.blue(color) - Color.blue(expected)) < 8);
	}
}
