package com.welrovan.john;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.FolderIcon;
import com.welrovan.john.paging.PageGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/**
 * The host's part of running the launcher in Robolectric: installs launchable apps, starts the
 * home activity, lets its loader finish, and reads or draws what it shows.
 */
final class LauncherHost
{
	private LauncherHost()
	{
	}

	/** Installs a launchable app: its package and one MAIN/LAUNCHER activity with this label. */
	static ComponentName installApp(String label, String packageName, String className)
	{
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName component = new ComponentName(packageName, className);
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = packageName;
		app.name = label;
		app.nonLocalizedLabel = label;
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = app;
		pm.installPackage(info);
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = packageName;
		activity.name = className;
		activity.nonLocalizedLabel = label;
		activity.applicationInfo = app;
		activity.exported = true;
		pm.addOrUpdateActivity(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(component, filter);
		return component;
	}

	/** Starts the launcher the way Android starts a home screen and waits for its pages. */
	static ActivityController<LauncherActivity> start()
	{
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ActivityController<LauncherActivity> controller =
				Robolectric.buildActivity(LauncherActivity.class, home).setup();
		LauncherActivity activity = controller.get();
		AppLoader loader = activity.appLoader;
		try
		{
			if (loader != null)
			{
				loader.join(20000);
			}
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
		settle();
		return controller;
	}

	/** Runs the main looper, with its clock, until what is posted and animated has ended. */
	static void settle()
	{
		for (int i = 0; i < 20; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	/** The cells of the dock and of every page, one line each: "dock 0: Mail". */
	static String describe(LauncherActivity activity)
	{
		StringBuilder out = new StringBuilder();
		describePage(out, "dock", activity.getDockBar());
		for (int i = 1; i <= activity.getColumnCount(); i++)
		{
			describePage(out, "page " + i, activity.getPageAt(i));
		}
		return out.toString();
	}

	private static void describePage(StringBuilder out, String name, PageGroup page)
	{
		for (int cell = 0; cell < page.getCount(); cell++)
		{
			AppIcon icon = page.getItem(cell);
			if (icon != null)
			{
				out.append(name).append(' ').append(cell).append(": ").append(icon.getTitle());
				if (icon instanceof FolderIcon)
				{
					FolderIcon folder = (FolderIcon) icon;
					out.append(" [");
					for (int p = 0; p < folder.getPageCount(); p++)
					{
						IconList list = folder.getPage(p);
						for (int k = 0; k < list.getCount(); k++)
						{
							if (list.getItem(k) != null)
							{
								out.append(list.getItem(k).getTitle()).append(';');
							}
						}
					}
					out.append(']');
				}
				out.append('\n');
			}
		}
	}

	/** Draws the wallpaper and the launcher frame, the way the screen shows them. */
	static Bitmap draw(LauncherActivity activity)
	{
		View frame = activity.launcherFrame;
		Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
		android.graphics.drawable.Drawable background = activity.getWindow().getDecorView().getBackground();
		if (background != null)
		{
			background.setBounds(0, 0, frame.getWidth(), frame.getHeight());
			background.draw(canvas);
		}
		frame.draw(canvas);
		return bitmap;
	}
}
