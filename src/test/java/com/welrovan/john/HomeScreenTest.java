/*
 * Installs apps, starts the launcher and checks through describe that each app and the settings
 * icon take exactly one cell. It then destroys that activity and starts a second one, which must
 * show the same cells, read back from what the first start saved.
 */
package com.welrovan.john;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The home screen: the loader places every launchable app once, with the settings icon, and a
 * second start reads the same cells back.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest
{
	@Test
	public void placesEveryAppOnceAndKeepsTheCells()
	{
		for (int i = 0; i < 12; i++)
		{
			LauncherHost.installApp("App " + i, "com.example.app" + i, "com.example.app" + i + ".Main");
		}
		ActivityController<LauncherActivity> first = LauncherHost.start();
		String cells = LauncherHost.describe(first.get());
		for (int i = 0; i < 12; i++)
		{
			// The trailing newline in the searched text keeps "App 1" from also matching "App 10"
			// and "App 11".
			assertEquals(cells, 1, LauncherHost.count(cells, ": App " + i + "\n"));
		}
		assertEquals(cells, 1, LauncherHost.count(cells, ": Settings\n"));
		first.pause().stop().destroy();

		ActivityController<LauncherActivity> second = LauncherHost.start();
		assertEquals(cells, LauncherHost.describe(second.get()));
	}

	@Test
	public void withNoAppShowsTheSettingsIconAlone()
	{
		ActivityController<LauncherActivity> launcher = LauncherHost.start();
		String cells = LauncherHost.describe(launcher.get());
		// The pattern allows exactly one line, so the settings icon must be the only item, in the
		// dock or on page 1.
		assertTrue(cells, cells.matches("(dock|page 1) \\d+: Settings\n"));
	}
}
