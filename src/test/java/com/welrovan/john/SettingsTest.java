/*
 * Walks from the launcher's settings icon into PreferenceActivity and PersonalizationActivity,
 * building each activity itself from the intent Robolectric recorded, and checks the effects on
 * the launcher, the wallpaper manager and the cache. The class runs on a 360 x 640 dp screen, and
 * the tablet test on 720 x 1024. After a setting that reloads the launcher, the test waits for the
 * new loader and settles before reading pages. The last test opens Personalization with no
 * launcher running and checks that it finishes at once.
 */
package com.welrovan.john;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welrovan.john.preferences.PersonalizationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The settings icon leads to the settings and Personalization: five rows regroup the pages, a
 * picked logo shows on the splash until removed, and "Change wallpaper" opens the chooser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsTest
{
	@Test
	public void personalizationRegroupsPagesKeepsTheLogoAndSizesTheWallpaper() throws Exception
	{
		// Page 1 holds the settings icon; sixteen apps fill page 2, two go to page 3.
		for (int i = 0; i < 18; i++)
		{
			LauncherHost.installApp("App " + i, "com.example.app" + i, "com.example.app" + i + ".Main");
		}
		ActivityController<LauncherActivity> first = LauncherHost.start();
		LauncherActivity launcher = first.get();
		// App 0 in cell 0 of page 2 is the layout before the five-rows setting.
		assertTrue(LauncherHost.describe(launcher).contains("page 2 0: App 0\n"));

		LauncherHost.tap(launcher, "Settings");
		android.preference.PreferenceActivity settings = Robolectric.buildActivity(
				PreferenceActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		assertEquals("Personalization", titleAt(settings.getListView(), 0));
		assertEquals("App Management", titleAt(settings.getListView(), 1));

		click(settings.getListView(), "personalization");
		ActivityController<PersonalizationActivity> personalization = Robolectric.buildActivity(
				PersonalizationActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
		PreferenceFragment fragment = (PreferenceFragment) personalization.get().getFragmentManager()
				.findFragmentById(android.R.id.content);
		// On this phone-sized screen the tabletLayout preference is absent.
		assertNull(fragment.findPreference("tabletLayout"));

		click(fragment, "changeWallpaper");
		Intent chooser = shadowOf(personalization.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SET_WALLPAPER,
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		WallpaperManager wallpapers = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
		// The desired minimum size matches the 360 x 640 screen from the class qualifiers.
		assertEquals(360, wallpapers.getDesiredMinimumWidth());
		assertEquals(640, wallpapers.getDesiredMinimumHeight());

		click(fragment, "changeLogo");
		// The logo pick is started for a result, and receiveResult hands back the large PNG from
		// logoFile as the chosen image.
		Intent pick = shadowOf(personalization.get()).getNextStartedActivityForResult().intent;
		shadowOf(personalization.get()).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(logoFile()));

		// Leaving with five rows on starts the launcher again, on pages of twenty.
		click(fragment, "5rows");
		personalization.pause().stop().destroy();
		LauncherHost.settle();
		// first.get() is read again, so the pages checked are those of the same LauncherActivity
		// after its reload.
		LauncherActivity rebuilt = first.get();
		if (rebuilt.appLoader != null)
		{
			rebuilt.appLoader.join(20000);
		}
		LauncherHost.settle();
		// 18 apps plus the settings icon make 19 items, which fit one page of 20; App 0 follows
		// the settings icon in cell 1.
		assertEquals(1, rebuilt.getPageCount());
		assertTrue(LauncherHost.describe(rebuilt).contains("page 1 1: App 0\n"));

		// The next start shows the logo on its splash; "Remove Logo" takes it away.
		first.pause().stop().destroy();
		// Only create has run here, so logoPanel is checked before start and resume.
		ActivityController<LauncherActivity> next = Robolectric.buildActivity(LauncherActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).create();
		assertNotNull(((ImageView) next.get().logoPanel).getDrawable());
		// The loader is taken before start, then awaited after resume and visible.
		AppLoader loader = next.get().appLoader;
		next.start().resume().visible();
		loader.join(20000);
		LauncherHost.settle();
		personalization = Robolectric.buildActivity(PersonalizationActivity.class).setup();
		fragment = (PreferenceFragment) personalization.get().getFragmentManager()
				.findFragmentById(android.R.id.content);
		click(fragment, "changeLogo");
		// clickOnItem(1) picks the dialog's second item; hasLogo must then read false on the
		// running launcher's cache.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertFalse(next.get().cache.hasLogo());
	}

	@Test
	@Config(qualifiers = "w720dp-h1024dp")
	public void aTabletShowsItsLayoutSwitchOnAndTurningItOffGivesFourColumns() throws Exception
	{
		// Five columns hold the sixteen apps on page 2; four columns leave one for page 2.
		for (int i = 0; i < 16; i++)
		{
			LauncherHost.installApp("App " + i, "com.example.app" + i, "com.example.app" + i + ".Main");
		}
		ActivityController<LauncherActivity> launcher = LauncherHost.start();
		ActivityController<PersonalizationActivity> personalization =
				Robolectric.buildActivity(PersonalizationActivity.class).setup();
		PreferenceFragment fragment = (PreferenceFragment) personalization.get().getFragmentManager()
				.findFragmentById(android.R.id.content);
		assertTrue(((TwoStatePreference) fragment.findPreference("tabletLayout")).isChecked());
		// A tablet's wallpaper is asked square; the launcher's own screen size stays as it is.
		android.graphics.Point screen = new android.graphics.Point(launcher.get().core.getRenderState().screenSize);
		click(fragment, "changeWallpaper");
		// On the 720 x 1024 screen the width asked for is 1024, the longer side.
		assertEquals(1024, WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).getDesiredMinimumWidth());
		assertEquals(screen, launcher.get().core.getRenderState().screenSize);

		// Clicking the switch while it is checked turns it off, and leaving Personalization then
		// reloads the launcher.
		click(fragment, "tabletLayout");
		personalization.pause().stop().destroy();
		LauncherHost.settle();
		if (launcher.get().appLoader != null)
		{
			launcher.get().appLoader.join(20000);
		}
		LauncherHost.settle();
		// 16 cells on page 1 and 1 on page 2 is the spread the four-column layout must give.
		assertEquals(16, launcher.get().getPageAt(1).getCount());
		assertEquals(1, launcher.get().getPageAt(2).getCount());
	}

	@Test
	public void personalizationOpenedWithoutTheLauncherClosesCleanly()
	{
		// Both preferences are stored before the activity is built, so it reads them as it is
		// created.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("enableStretch", true).putBoolean("5rows", true).commit();
		ActivityController<PersonalizationActivity> personalization =
				Robolectric.buildActivity(PersonalizationActivity.class).setup();
		// With no launcher running, the activity finishes during setup, and the rest of its
		// lifecycle must still run without error.
		assertTrue(personalization.get().isFinishing());
		personalization.pause().stop().destroy();
	}

	private static Uri logoFile() throws Exception
	{
		// A photo: noise, so that the PNG stays large (about 4 MB).
		int[] pixels = new int[1600 * 1200];
		java.util.Random random = new java.util.Random(1);
		for (int i = 0; i < pixels.length; i++)
		{
			pixels[i] = 0xff000000 | random.nextInt();
		}
		Bitmap logo = Bitmap.createBitmap(pixels, 1600, 1200, Bitmap.Config.ARGB_8888);
		File file = File.createTempFile("logo", ".png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			logo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	private static String titleAt(ListView list, int position)
	{
		// Casts the adapter item at this position to Preference, so only a list of preferences can
		// be read this way.
		return ((Preference) list.getAdapter().getItem(position)).getTitle().toString();
	}

	private static void click(PreferenceFragment fragment, String key)
	{
		click((ListView) fragment.getView().findViewById(android.R.id.list), key);
	}

	/** A tap on the preference with this key in the list. */
	private static void click(ListView list, String key)
	{
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// Matches on the preference key, unlike LauncherHost.clickPreference, which matches
			// the shown title.
			if (key.equals(((Preference) adapter.getItem(i)).getKey()))
			{
				// Unlike LauncherHost, a real row view from the adapter and its item id are passed
				// to performItemClick, and settle then runs what the click posted.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				LauncherHost.settle();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}
}
