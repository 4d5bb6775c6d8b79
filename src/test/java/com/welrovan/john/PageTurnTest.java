package com.welrovan.john;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Flings turn the pages one at a time, and the indicator follows.
 */
@RunWith(RobolectricTestRunner.class)
public class PageTurnTest
{
	@Test
	public void flingsTurnOnePageAndStopAtTheEnds()
	{
		// The settings icon holds page 1; sixteen apps fill page 2 of the 4 x 4 grid, five go to page 3.
		for (int i = 0; i < 21; i++)
		{
			LauncherHost.installApp("App " + i, "com.example.app" + i, "com.example.app" + i + ".Main");
		}
		LauncherActivity activity = LauncherHost.start().get();
		assertEquals(3, activity.getColumnCount());
		assertEquals(1, activity.getCurrentPage());

		LauncherHost.fling(activity.scrollContainer, true);
		LauncherHost.fling(activity.scrollContainer, true);
		assertEquals(3, activity.getCurrentPage());
		assertEquals(2, activity.pageIndicator.getCurrentPage());

		LauncherHost.fling(activity.scrollContainer, true);
		assertEquals(3, activity.getCurrentPage());

		LauncherHost.fling(activity.scrollContainer, false);
		assertEquals(2, activity.getCurrentPage());
		assertEquals(1, activity.pageIndicator.getCurrentPage());
	}
}
