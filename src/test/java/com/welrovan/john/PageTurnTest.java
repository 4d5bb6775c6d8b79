/*
 * Installs 21 apps to get three pages, then flings the scroll container and checks getCurrentPage
 * and the page indicator, including a fling past the last page. Finally it rotates to landscape
 * and checks that pageWidth follows the new width while the current page stays.
 */
package com.welrovan.john;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Flings turn the pages one at a time, the indicator follows, and a rotation keeps the page.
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
		ActivityController<LauncherActivity> launcher = LauncherHost.start();
		LauncherActivity activity = launcher.get();
		// 21 apps and the settings icon give 3 pages, and the start shows page 1.
		assertEquals(3, activity.getPageCount());
		assertEquals(1, activity.getCurrentPage());

		LauncherHost.fling(activity.scrollContainer, true);
		LauncherHost.fling(activity.scrollContainer, true);
		assertEquals(3, activity.getCurrentPage());
		// The indicator counts from 0 while getCurrentPage counts from 1, so page 3 shows as
		// indicator 2.
		assertEquals(2, activity.pageIndicator.getCurrentPage());

		// A fling past the last page leaves the launcher on page 3.
		LauncherHost.fling(activity.scrollContainer, true);
		assertEquals(3, activity.getCurrentPage());

		LauncherHost.fling(activity.scrollContainer, false);
		assertEquals(2, activity.getCurrentPage());
		assertEquals(1, activity.pageIndicator.getCurrentPage());

		// setQualifiers changes only the resources; configurationChange passes the new
		// configuration to the activity so that it lays out again.
		RuntimeEnvironment.setQualifiers("+land");
		launcher.configurationChange(activity.getResources().getConfiguration());
		LauncherHost.settle();
		assertEquals(activity.scrollContainer.getWidth(), activity.pageWidth);
		assertEquals(2, activity.getCurrentPage());
	}
}
