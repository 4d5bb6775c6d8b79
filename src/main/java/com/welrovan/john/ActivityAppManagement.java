/*
 * Lists launcher items chosen by the "mode" extra: mode 1 shows hidden apps from the icon cache,
 * and mode 2 shows the launcher's icons minus folders and type-6 entries. onCreate borrows the
 * cache, icon loader, profile and controller of the running launcher activity, sorts the items by
 * title and binds them to an AppListAdapter. onDestroy frees the adapter's icons, and the
 * preference tracker follows start and stop.
 */
package com.welrovan.john;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrovan.john.appmanager.AppItem;
import com.welrovan.john.appmanager.AppListAdapter;
import com.welrovan.john.appmanager.ShortcutItem;
import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.FolderIcon;

import iandroid.app.BaseActivity;
import iandroid.preference.PreferenceTracker;

import java.util.Collections;
import java.util.Vector;

public class ActivityAppManagement extends BaseActivity {
	private PreferenceTracker preferences;
	private IconLoader iconLoader;
	private IconCache cache;
	private DeviceProfile deviceProfile;
	LauncherController controller;
	private LauncherActivity activity;
	private ListView listView;

	AppListAdapter adapter;

	/** 1 restores hidden apps, 2 lists the launcher icons */
	int mode;

	private AdapterView.OnItemClickListener itemClickListener = new AppItemClickListener(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Tracked before any early finish, so onDestroy can always release it.
		preferences = com.welrovan.john.PreferenceActivity.track(this);

		mode = getIntent().getIntExtra("mode", -1);
		// A missing extra yields -1 and closes the screen before any view is set.
		if (mode < 0) {
			finish();
			return;
		}

		switch (mode) {
		case 1:
			setTitle(R.string.restore_hidden_apps);
			break;
		}

		setContentView(R.layout.list);
		listView = (ListView) findViewById(R.id.list);

		// Check launcher
		activity = ((Application) getApplication()).getLauncherActivity();
		// Without a live launcher there is nothing to read from, so the screen closes and the
		// adapter stays null, which onDestroy checks.
		if (activity == null || activity.isFinishing()) {
			finish();
			return;
		}

		for (int i = 1; i <= activity.getPageCount(); ++i)
			activity.getPageAt(i).setEnabled(false);

		iconLoader = activity.getController().getIconLoader();
		cache = activity.cache;
		deviceProfile = activity.profile;
		controller = activity.getController();

		// Callers see RESULT_CANCELED unless a result is set later.
		setResult(RESULT_CANCELED);

		Vector items = buildItems(activity);
		Collections.sort(items, new TitleComparator(this));

		listView.setFastScrollEnabled(true);
		adapter = new AppListAdapter(this, iconLoader,
				com.welrovan.john.appmanager.ShortcutItem.wrapShortcuts(this,
						controller.getIconFactory(), items));
		adapter.setIconWidth(deviceProfile.dpToPx(42));
		adapter.setIconHeight(deviceProfile.dpToPx(42));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	private Vector buildItems(LauncherActivity activity) {
		Vector items = null;

		switch (mode) {
		case 1:
			items = cache.loadHiddenApps(activity, true);
			break;
		case 2:
			items = controller.getAllIcons(true, false);

			// Filter unappropriate apps
			int n = 0;
			// Compacts in place: kept items move down to index n, so [A, null, folder, B] becomes
			// [A, B] after setSize(2).
			for (int i = 0; i < items.size(); ++i) {
				AppIcon info = (AppIcon) items.get(i);
				if (info != null && info.type != 6
						&& !(info instanceof FolderIcon))
					items.set(n++, info);
			}
			items.setSize(n);
			break;
		}

		return items;
	}

	@Override
	protected void onDestroy() {
		preferences.release();

		if (adapter != null) {
			// In mode 1 each item's icon is unloaded before the adapter's recycle and clear.
			if (mode == 1) {
				int n = adapter.getCount();
				for (int i = 0; i < n; ++i)
					((com.welrovan.john.appmanager.AppItem) adapter.getItem(i))
							.unloadIcon();
			}

			adapter.recycleIcons();
			adapter.clear();
		}

		activity = null;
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
}
