/*
 * Calls the controller's connectStatusBar on every broadcast it receives; the intent's contents
 * are never read.
 */
package com.welrovan.john;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The status-bar app has (re)started: the launcher connects to it again.
 */
class ModeChangeReceiver extends BroadcastReceiver
{
	final LauncherController controller;

	ModeChangeReceiver(LauncherController controller)
	{
		this.controller = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		controller.connectStatusBar();
	}
}
