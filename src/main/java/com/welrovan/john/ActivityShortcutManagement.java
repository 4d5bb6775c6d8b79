/*
 * Lists every activity that answers ACTION_CREATE_SHORTCUT in the default category and lets the
 * user pick one. A result with request code 0 becomes a launcher shortcut on the first free page,
 * announced by a toast with its title. It uses the appList, adapter and iconLoader inherited from
 * AppManagementActivity, and ties a preference tracker to start, stop and destroy.
 */
package com.welrovan.john;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.Toast;

import com.welrovan.john.appmanager.AppListAdapter;
import com.welrovan.john.appmanager.AppManagementActivity;
import com.welrovan.john.appmanager.ResolvedAppItem;

import iandroid.preference.PreferenceTracker;

import java.util.List;
import java.util.Vector;

public class ActivityShortcutManagement extends AppManagementActivity {
	private PreferenceTracker preferences;

	private AdapterView.OnItemClickListener itemClickListener = new ShortcutItemClickListener(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = PreferenceActivity.track(this);

		// Initialize
		int mode = getIntent().getIntExtra("mode", 1);

		Vector items = new Vector();

		// The mode defaults to 1, the only mode handled; any other value gives an empty list
		// without a click listener.
		switch (mode) {
		case 1:
			loadShortcuts(items);

			appList.setOnItemClickListener(itemClickListener);
			break;
		}

		adapter = new AppListAdapter(this, iconLoader, items);
		appList.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		preferences.release();

		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();

		preferences.start();
	}

	@Override
	protected void onStop() {
		super.onStop();

		preferences.stop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// While no launcher activity exists, nothing is handled, not even by the superclass.
		LauncherActivity launcher = Application.getInstance().getLauncherActivity();
		if (launcher != null) {
			switch (requestCode) {
			case 0:
				// Cancelled picks and missing data add nothing, and a null ShortcutData from the
				// intent is skipped.
				if (resultCode == RESULT_OK && data != null) {
					ShortcutData shortcut = ShortcutData.fromIntent(this, data, launcher
							.getController().getIconFactory());
					if (shortcut != null) {
						launcher.getController().addIconToFirstFreePage(
								launcher.cache.createShortcut(shortcut.title, shortcut.intent,
										shortcut.icon));

						Toast.makeText(
								this,
								String.format(
										getString(R.string.message_shortcut_created),
										shortcut.title), Toast.LENGTH_SHORT).show();
					}
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	/**
	 * Load all the available shortcuts
	 */
	private void loadShortcuts(Vector items) {
		PackageManager packageManager = getPackageManager();

		Intent mainIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT, null);
		mainIntent.addCategory(Intent.CATEGORY_DEFAULT);

		List<ResolveInfo> apps = packageManager.queryIntentActivities(
				mainIntent, 0);

		for (ResolveInfo info : apps) {
			String packageName = info.activityInfo.applicationInfo.packageName;
			String activityName = info.activityInfo.name;

			// Each match gets an explicit intent naming its package and activity, so launching it
			// reaches that exact activity.
			Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setComponent(new ComponentName(packageName, activityName));

			items.add(new ResolvedAppItem(packageManager, info, intent));
		}
	}
}
