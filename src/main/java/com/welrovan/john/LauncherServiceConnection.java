/*
 * Binds the launcher to the status-bar service through its AIDL stub. On connect it stores the
 * proxy in the controller, registers the client and its flags, and hands over the screenshot
 * provider and action listener. On disconnect it unregisters the flags and drops the proxy. Both
 * paths end in onStatusBarReady, so the activity is told either way.
 */
package com.welrovan.john;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import iandroid.statusbar.IStatusBarService;

/**
 * The connection to the status-bar app's service. While it is bound the launcher is its client,
 * with its flags, its screenshot provider and the listener of its action source.
 */
class LauncherServiceConnection implements ServiceConnection
{
	final LauncherController controller;

	LauncherServiceConnection(LauncherController controller)
	{
		this.controller = controller;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// asInterface returns null for a null binder; registration is then skipped, but the
		// activity is still told.
		controller.statusBarService = IStatusBarService.Stub.asInterface(service);
		if (controller.statusBarService != null)
		{
			controller.registerStatusBarClient();
			controller.registerStatusBarFlags();
			try
			{
				controller.statusBarService.setScreenshotProvider(
						new ScreenshotRequest(controller.launcherActivity));
				controller.statusBarService.setActionListener(
						new ItemSelectListener(controller.launcherActivity));
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		controller.launcherActivity.onStatusBarReady();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		controller.unregisterStatusBarFlags();
		controller.statusBarService = null;
		controller.launcherActivity.onStatusBarReady();
	}
}
