/*
 * Provides the helpers that the launcher tests share. installApp registers packages with
 * Robolectric's package manager; start builds the home activity, waits for its loader and settles.
 * settle advances the main looper's clock and draws the launcher frame at each step, so animations
 * tied to drawing also move on. Taps, presses, drags and flings are built from MotionEvents sent
 * to a page or to the launcher frame; press, moveTo and release share the finger field and must be
 * called in that order. describe, find and count turn the dock, pages and folders into text for
 * assertions, and draw renders the window background under the frame.
 */
package com.welrovan.john;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.FolderIcon;
import com.welrovan.john.paging.PageGroup;
import com.welrovan.john.preferences.AppManagementActivity;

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
	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private LauncherHost()
	{
	}

	/** Installs a launchable app: its package and one MAIN/LAUNCHER activity with this label. */
	static ComponentName installApp(String label, String packageName, String className)
	{
		// The package, its activity and the MAIN/LAUNCHER filter are registered separately;
		// without the filter, a query for launcher intents would not return the activity.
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
		// Exported, so another package (the launcher) may start the activity.
		activity.exported = true;
		pm.addOrUpdateActivity(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(component, filter);
		return component;
	}

	/**
	 * Opens an entry of App management as a user does: the settings icon, "App Management", then
	 * the entry with this title. Returns the list that entry starts, shown.
	 */
	static <T extends Activity> ActivityController<T> openAppManagement(LauncherActivity activity, String entry,
			Class<T> list)
	{
		// Robolectric records started activities without launching them, so each step builds the
		// next screen itself from the intent the previous screen recorded.
		tap(activity, "Settings");
		android.preference.PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		clickPreference(settings.getListView(), activity.getString(R.string.label_app_management));
		Activity management = Robolectric.buildActivity(AppManagementActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		PreferenceFragment fragment = (PreferenceFragment) management.getFragmentManager()
				.findFragmentById(android.R.id.content);
		clickPreference(fragment.getListView(), entry);
		Intent started = shadowOf(management).getNextStartedActivity();
		// An entry that starts a different list fails here and names the intent it did start,
		// rather than failing later on a cast or a missing view.
		if (!list.getName().equals(started.getComponent().getClassName()))
		{
			throw new AssertionError(entry + " started " + started);
		}
		ActivityController<T> controller = Robolectric.buildActivity(list, started).setup();
		// Runs anything the list posted during setup before the caller reads its rows.
		settle();
		return controller;
	}

	private static void clickPreference(ListView list, String title)
	{
		// Matches on the shown title, not the key; adapter items that are not Preference are
		// skipped, and the click passes no row view.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle())))
			{
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no setting " + title);
	}

	/** The titles of an app list's rows, each followed by ';'. */
	static String rows(Activity list)
	{
		// Expects a ListView with the id R.id.list whose items are AppItem; rows titled Mail and
		// Maps give "Mail;Maps;".
		ListView view = (ListView) list.findViewById(R.id.list);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < view.getAdapter().getCount(); i++)
		{
			out.append(((com.welrovan.john.appmanager.AppItem) view.getAdapter().getItem(i)).getTitle()).append(';');
		}
		return out.toString();
	}

	/** A tap on the row of an app list with this title. */
	static void tapRow(Activity list, String title)
	{
		ListView view = (ListView) list.findViewById(R.id.list);
		for (int i = 0; i < view.getAdapter().getCount(); i++)
		{
			if (title.equals(((com.welrovan.john.appmanager.AppItem) view.getAdapter().getItem(i)).getTitle()))
			{
				view.performItemClick(null, i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Sets the device's static wallpaper to one colour. */
	static void setWallpaper(int color)
	{
		Bitmap wallpaper = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
		// eraseColor fills every pixel, so the wallpaper is one flat colour.
		wallpaper.eraseColor(color);
		try
		{
			WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setBitmap(wallpaper);
		}
		catch (java.io.IOException e)
		{
			// The IOException is rethrown unchecked, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	/**
	 * Starts the launcher the way Android starts a home screen and waits for its pages. A device
	 * always has a wallpaper: where none was set, a dark blue one stands for the system's.
	 */
	static ActivityController<LauncherActivity> start()
	{
		// Only a missing wallpaper is replaced, so one set earlier with setWallpaper is kept.
		if (WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).getDrawable() == null)
		{
			setWallpaper(0xff203060);
		}
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ActivityController<LauncherActivity> controller =
				Robolectric.buildActivity(LauncherActivity.class, home).setup();
		LauncherActivity activity = controller.get();
		AppLoader loader = activity.appLoader;
		try
		{
			// Without a loader only settle runs; with one, the wait is capped at 20 seconds.
			if (loader != null)
			{
				loader.join(20000);
			}
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
		// Runs the main looper so that what loading handed to the main thread is applied before
		// the pages are read.
		settle();
		return controller;
	}

	/**
	 * Runs the main looper, with its clock, until what is posted and animated has ended; the
	 * launcher's frame is drawn at each step, as a screen would, so that what animates in its
	 * drawing moves on.
	 */
	static void settle()
	{
		// A 1 x 1 target is enough: the frame is drawn for what drawing advances, and the bitmap
		// is never read.
		Bitmap frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// Forty steps of 100 ms advance the clock by 4 seconds in all; anything timed to run later
		// is still pending when settle returns.
		for (int i = 0; i < 40; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The activity is fetched on every step, so each step draws whichever launcher
			// activity the Application holds at that moment, or none.
			LauncherActivity activity = Application.getInstance().getLauncherActivity();
			// A frame whose width is still 0 has not been laid out, and drawing it is skipped.
			if (activity != null && activity.launcherFrame.getWidth() > 0)
			{
				activity.launcherFrame.draw(new android.graphics.Canvas(frame));
			}
		}
	}

	/** Shows the page that holds the icon with this title and taps it. */
	static void tap(LauncherActivity activity, String title)
	{
		// Screen 0 stands for the dock and 1 to getPageCount for the pages, which is why the bound
		// is inclusive; the dock is searched first, and only the first icon with the title is
		// tapped.
		for (int screen = 0; screen <= activity.getPageCount(); screen++)
		{
			PageGroup page = screen == 0 ? activity.getDock() : activity.getPageAt(screen);
			for (int cell = 0; cell < page.getCount(); cell++)
			{
				AppIcon icon = page.getItem(cell);
				if (icon != null && title.equals(icon.getTitle()))
				{
					if (screen > 0)
					{
						// Page N is reached at N times pageWidth: with pageWidth 360, page 2
						// scrolls to x 720.
						activity.scrollContainer.scrollTo(screen * activity.pageWidth, 0);
						// Lets the scroll finish before the touch is sent to the page.
						settle();
					}
					tap(page, cell);
					return;
				}
			}
		}
		throw new AssertionError("no icon " + title);
	}

	/** A tap on the icon in this cell of the page: a touch down and up on its middle. */
	static void tap(PageGroup page, int index)
	{
		android.graphics.Point cell = cellCenter(page, index);
		touch(page, MotionEvent.ACTION_DOWN, cell.x, cell.y, 0);
		touch(page, MotionEvent.ACTION_UP, cell.x, cell.y, 50);
		settle();
	}

	/** The middle of a cell's icon, in the page's own coordinates. */
	static android.graphics.Point cellCenter(PageGroup page, int index)
	{
		android.graphics.Point cell = new android.graphics.Point();
		// positionOf fills cell with a point that the code then treats as the icon's top-left
		// corner; half the icon size is added to it.
		page.getPageLayout().positionOf(index, page.getCount(), cell);
		DeviceProfile profile = page.getPresenter().getConfig();
		cell.x += profile.iconWidth / 2;
		// Only y gets the page's top padding: an icon 96 x 96 placed at (10, 20) with a padding of
		// 8 gives (58, 76).
		cell.y += profile.iconHeight / 2 + page.getPaddingTop();
		return cell;
	}

	static void touch(View view, int action, int x, int y, long after)
	{
		// Each event gets its own down time from the current uptime; after moves only its event
		// time.
		long down = android.os.SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(down, down + after, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event goes back to MotionEvent's pool once the view has handled it.
		event.recycle();
	}

	/** Where the finger of press, moveTo and release is, in the launcher frame. */
	private static final android.graphics.Point finger = new android.graphics.Point();

	/** The middle of a cell's icon in the launcher frame, for a page, the dock or a folder page. */
	static android.graphics.Point pointOf(LauncherActivity activity, PageGroup page, int index)
	{
		// Both locations are in window coordinates, so their difference moves the page-local point
		// into the frame: a page at window y 300 under a frame at y 100 shifts the point down by
		// 200.
		android.graphics.Point point = cellCenter(page, index);
		int[] pageAt = new int[2];
		int[] frameAt = new int[2];
		page.getLocationInWindow(pageAt);
		activity.launcherFrame.getLocationInWindow(frameAt);
		point.offset(pageAt[0] - frameAt[0], pageAt[1] - frameAt[1]);
		return point;
	}

	/** Touches the launcher frame at a point and holds the finger there past a long press. */
	static void press(LauncherActivity activity, android.graphics.Point at)
	{
		// The start point is kept so that moveTo interpolates from it and release lifts the finger
		// where it last was.
		finger.set(at.x, at.y);
		touch(activity.launcherFrame, MotionEvent.ACTION_DOWN, at.x, at.y, 0);
		// Idling 100 ms past the long-press timeout lets any long-press callback that the down
		// event posted fire.
		shadowOf(Looper.getMainLooper()).idleFor(
				Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
	}

	/** Moves the held finger to a point in five steps, then holds it there for holdMillis. */
	static void moveTo(LauncherActivity activity, android.graphics.Point to, long holdMillis)
	{
		int fromX = finger.x;
		int fromY = finger.y;
		for (int step = 1; step <= 5; step++)
		{
			// Integer fifths of the way: from (0, 0) to (100, 50) the finger passes (20, 10) and
			// (40, 20), and ends exactly at (100, 50).
			finger.set(fromX + (to.x - fromX) * step / 5, fromY + (to.y - fromY) * step / 5);
			touch(activity.launcherFrame, MotionEvent.ACTION_MOVE, finger.x, finger.y, 0);
			// 20 ms between moves lets timed work run between them, as with a real finger.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Holding still at the target lets delayed reactions to a resting finger run before the
		// release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
	}

	/** Lifts the finger. */
	static void release(LauncherActivity activity)
	{
		// Uses the last finger position, so press must come first, and moveTo if the finger has
		// moved.
		touch(activity.launcherFrame, MotionEvent.ACTION_UP, finger.x, finger.y, 0);
	}

	/** A long press on a point, a move to another held for holdMillis, and a release. */
	static void drag(LauncherActivity activity, android.graphics.Point from, android.graphics.Point to, long holdMillis)
	{
		press(activity, from);
		moveTo(activity, to, holdMillis);
		release(activity);
		// Lets the drop and its animations finish before the caller reads the pages.
		settle();
	}

	/** A quick horizontal swipe across the view, towards the next page or back. */
	static void fling(View view, boolean toNext)
	{
		int y = view.getHeight() / 2;
		// The swipe covers the middle half of the view: on a view 1080 wide, a fling to the next
		// page goes from x 810 to 270.
		int from = toNext ? view.getWidth() * 3 / 4 : view.getWidth() / 4;
		int to = toNext ? view.getWidth() / 4 : view.getWidth() * 3 / 4;
		long down = android.os.SystemClock.uptimeMillis();
		for (int step = 0; step <= 5; step++)
		{
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Six events 10 ms apart, one down, four moves and one up, cross that distance in 50
			// ms, so the swipe is fast.
			MotionEvent event = MotionEvent.obtain(down, down + step * 10, action, from + (to - from) * step / 5, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		settle();
	}

	/** The icon with this title, on the dock, the pages or in a folder. */
	static AppIcon find(LauncherActivity activity, String title)
	{
		// Items are cast to AppIcon, and the first one with the title is returned.
		for (Object icon : activity.core.getAllIcons(true, true))
		{
			if (title.equals(((AppIcon) icon).getTitle()))
			{
				return (AppIcon) icon;
			}
		}
		throw new AssertionError("no icon " + title);
	}

	/** How often the part stands in the text. */
	static int count(String text, String part)
	{
		int n = 0;
		// Each search resumes one character after the last match, so matches may overlap: "aaa"
		// holds "aa" twice.
		for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1))
		{
			n++;
		}
		return n;
	}

	/** The cells of the dock and of every page, one line each: "dock 0: Mail". */
	static String describe(LauncherActivity activity)
	{
		StringBuilder out = new StringBuilder();
		describePage(out, "dock", activity.getDock());
		// Pages are numbered from 1, as getPageAt takes them, and appear after the dock.
		for (int i = 1; i <= activity.getPageCount(); i++)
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
			// An empty cell writes no line, which is how a gap shows: with cells 0 and 2 filled,
			// only those two lines appear.
			if (icon != null)
			{
				out.append(name).append(' ').append(cell).append(": ").append(icon.getTitle());
				if (icon instanceof FolderIcon)
				{
					FolderIcon folder = (FolderIcon) icon;
					// A folder's line lists the titles from all its pages in order, each followed
					// by ';', as in "page 1 5: Tools [Notes;]".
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
		// The window background is drawn under the frame; where there is none, the new bitmap
		// stays transparent beneath it.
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
