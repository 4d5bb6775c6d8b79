/*
 * Reapplies the theme on every change, whatever the key, so a change to any other preference also
 * calls applyThemeFromPrefs.
 */
package com.welrovan.john;

import android.content.SharedPreferences;

/**
 * The theme preference changed: the folder style follows it.
 */
class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
	final LauncherController controller;

	PrefChangeListener(LauncherController controller)
	{
		this.controller = controller;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		controller.applyThemeFromPrefs();
	}
}
