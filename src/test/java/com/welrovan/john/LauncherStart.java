/*
 * Reads the start.apps property, installs each listed app through LauncherHost, starts the
 * launcher and prints describe's text. It then scrolls to each page and writes that page's PNG,
 * destroys the activity, and starts a second one to print the cells it reads back. Native graphics
 * mode makes the PNGs hold actual drawing.
 */
package com.welrovan.john;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the launcher in Robolectric on the apps named in the system property start.apps
 * ("Label=package/Class,..."), prints the dock and every page cell by cell, starts it again on
 * the same database, and writes a PNG of each page of the home screen: target/home.png for the
 * first, target/home-N.png for the others.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart
{
	@Test
	public void start() throws Exception
	{
		String apps = System.getProperty("start.apps", "");
		for (String app : apps.split(","))
		{
			// Empty entries are skipped, which covers an unset property whose default splits to a
			// single empty entry.
			if (app.trim().isEmpty())
			{
				continue;
			}
			String[] parts = app.trim().split("=", 2);
			String[] component = parts[1].split("/", 2);
			// A class name starting with '.' is taken relative to the package:
			// "Mail=com.example.mail/.Inbox" installs com.example.mail.Inbox.
			String className = component[1].startsWith(".") ? component[0] + component[1] : component[1];
			LauncherHost.installApp(parts[0], component[0], className);
		}
		ActivityController<LauncherActivity> first = LauncherHost.start();
		System.out.println("== home screen");
		System.out.print(LauncherHost.describe(first.get()));
		LauncherActivity activity = first.get();
		for (int page = 1; page <= activity.getPageCount(); page++)
		{
			// Scrolls to page N at N times pageWidth and settles, so the drawing shows that page.
			activity.scrollContainer.scrollTo(page * activity.pageWidth, 0);
			LauncherHost.settle();
			// Paths are relative to the working directory, and the target directory must already
			// exist for the stream to open.
			File out = new File(page == 1 ? "target/home.png" : "target/home-" + page + ".png");
			try (FileOutputStream stream = new FileOutputStream(out))
			{
				LauncherHost.draw(activity).compress(Bitmap.CompressFormat.PNG, 100, stream);
			}
			System.out.println("== wrote " + out.getAbsolutePath());
		}
		first.pause().stop().destroy();
		ActivityController<LauncherActivity> second = LauncherHost.start();
		System.out.println("== home screen, started again");
		System.out.print(LauncherHost.describe(second.get()));
	}
}
