/*
 * Answers a broadcast by having the launcher controller drop its stored wallpaper component, check
 * for a wallpaper change and then update from the wallpaper, in that order.
 */
package com.welrovan.john;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A new wallpaper was set: the background, the dock and the theme are made again from it.
 */
class ResetReceiver extends BroadcastReceiver
{
	final LauncherController controller;

	ResetReceiver(LauncherController controller)
	{
		this.controller = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		controller.wallpaperComponent = null;
		controller.checkWallpaperChange();
		controller.updateWallpaper();
	}
}
