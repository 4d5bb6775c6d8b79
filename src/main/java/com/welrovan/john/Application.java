/*
 * Keeps the single application object in a static field from onCreate on, along with the launcher
 * activity registered by setLauncherActivity. Other classes reach the launcher and its controller
 * through it without a context. It also holds fixed flags for the device's Android level and for
 * drawing options.
 */
package com.welrovan.john;

import android.os.Build;

/**
 * The process-wide state: the running launcher and what the device's Android can do.
 */
public class Application extends android.app.Application
{
	/** Views take alpha and hardware layers (Android 3.0 on). */
	public static final boolean hasLayerSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	/** Property animators exist (Android 3.0 on). */
	public static final boolean supportsAnimator = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	/** Pages out of view skip their jiggle drawing. */
	public static final boolean hideOffscreenPages = true;
	/** The wallpaper bitmap is kept at 0.8 of the screen size. */
	public static final boolean scaledWallpaper = false;
	/** Jiggling icons are drawn from a cached image (ImageDrawer). */
	public static final boolean useImageDrawer = false;

	private static Application instance;

	private LauncherActivity launcherActivity;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set here, so getInstance returns null before onCreate has run.
		instance = this;
	}

	public static Application getInstance()
	{
		return instance;
	}

	/** The running launcher activity, or null. */
	public LauncherActivity getLauncherActivity()
	{
		return launcherActivity;
	}

	/** The running launcher's controller, or null. */
	public LauncherController getLauncher()
	{
		// With no registered activity there is no controller either, so null comes back instead of
		// a NullPointerException.
		return launcherActivity == null ? null : launcherActivity.getController();
	}

	/**
	 * Package-private: only classes of this package register the activity, and passing null makes
	 * both getters return null.
	 */
	void setLauncherActivity(LauncherActivity activity)
	{
		launcherActivity = activity;
	}
}
