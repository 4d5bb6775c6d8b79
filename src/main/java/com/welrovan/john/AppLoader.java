/*
 * Background thread that builds the launcher's dock and page grid from the icon cache and the
 * package manager, then hands the result to the UI thread. run restores component roles and places
 * cached folders, apps and shortcuts through the callback classes. It then adds launcher
 * activities not yet present, gives leftovers free cells, saves positions and prepares icon
 * bitmaps before posting PostLoadTask. That task calls populateWorkspace, and PageScrollTask later
 * calls fadeOutAndFinish and then removeSplash. dockIcons and pages are filled through placeItem
 * by both run and the callbacks, and isCancelled is polled throughout so that a finishing activity
 * or a cancel() stops the work early.
 */
package com.welrovan.john;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welrovan.john.data.CacheEntry;
import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.AppItem;
import com.welrovan.john.model.FolderIcon;
import com.welrovan.john.paging.PageGroup;
import com.welrovan.john.paging.PageScrollView;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class AppLoader extends Thread {
    private final Runnable finishRunnable;
    LauncherActivity activity;
    /**
     * Dock cells, indexed by the cell part of a screen-0 position. run sizes the array to
     * DeviceProfile.dockSize.
     */
    private AppIcon[] dockIcons;
    /**
     * run clamps this to at most pages.size(). It selects which pages get prepared and how far
     * PageScrollTask scrolls.
     */
    public int firstScreenPages;
    /**
     * When true, run prepares every page and fadeOutAndFinish animates the logo away. When false,
     * only page index firstScreenPages - 1 is prepared and the splash is removed at once.
     */
    private boolean loadAll;
    /**
     * One AppIcon array of rows * columns cells per page. Index i holds screen i + 1, because
     * screen 0 is the dock. PostLoadTask clears this list and sets it to null after populating the
     * workspace.
     */
    Vector pages;

    public AppLoader(LauncherActivity launcherActivity, boolean loadAll) {
        this.finishRunnable = new PostLoadTask(this);
        this.activity = launcherActivity;
        this.loadAll = loadAll;
    }

    /**
     * Builds the type-6 settings item, which is used both for a cached settings row and, when none
     * was cached, as the first pending item. It is always system and pinned and launches
     * PreferenceActivity in a new task. A null label falls back to the launcher_settings string.
     */
    AppIcon createSettingsItem(String label) {
        AppIcon icon = new AppIcon();
        icon.label = label == null ? activity.getString(R.string.launcher_settings) : label;
        icon.type = 6;
        icon.system = true;
        icon.pinned = true;
        icon.setLaunchIntent(activity, PreferenceActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return icon;
    }

    /**
     * For a folder the search goes through its children; for any other icon, the icon itself is
     * returned only when it matches the component.
     */
    private AppIcon matchItem(AppIcon appIcon, String pkg, String className) {
        if (appIcon instanceof FolderIcon) {
            return ((FolderIcon) appIcon).findChild(pkg, className);
        }
        return appIcon.matches(pkg, className) ? appIcon : null;
    }

    // Looks for the component on the dock, on the pages and among the items still to be placed.
    private AppIcon findExistingItem(Vector pending, String pkg, String className) {
        // Because folders are searched through their children, an activity stored inside a folder
        // counts as already present.
        AppIcon match;
        for (AppIcon icon : dockIcons) {
            if (icon != null) {
                match = matchItem(icon, pkg, className);
                if (match != null) {
                    return match;
                }
            }
        }
        Iterator it = pages.iterator();
        while (it.hasNext()) {
            for (AppIcon icon : (AppIcon[]) it.next()) {
                if (icon != null) {
                    match = matchItem(icon, pkg, className);
                    if (match != null) {
                        return match;
                    }
                }
            }
        }
        for (AppIcon icon : (Vector<AppIcon>) pending) {
            if (icon != null) {
                match = matchItem(icon, pkg, className);
                if (match != null) {
                    return match;
                }
            }
        }
        return null;
    }

    // A non-negative container id puts the item into that folder; otherwise coord selects a dock (screen 0) or page cell.
    final boolean placeItem(long containerId, int coord, HashMap itemsByKey, AppIcon icon) {
        // coord packs a screen and a cell through IconCache. For example, a coord made by
        // IconCache.pack(2, 5) targets cell 5 of pages.get(1).
        int screen = IconCache.getScreen(coord);
        int cell = IconCache.getCell(coord);
        if (containerId >= 0) {
            FolderIcon folder = (FolderIcon) itemsByKey.get(Long.valueOf(containerId));
            if (folder != null) {
                // The folder must already be in itemsByKey, which is why run loads folders before
                // apps and shortcuts. An unknown container id falls through and returns false.
                folder.addItem(screen, cell, icon);
                folder.refresh();
                return true;
            }
        } else if (coord >= 0) {
            AppIcon[] page;
            if (screen == 0) {
                if (cell < dockIcons.length) {
                    // An occupied or out-of-range cell is never overwritten. The caller queues the
                    // icon for free placement instead.
                    if (dockIcons[cell] == null) {
                        dockIcons[cell] = icon;
                        return true;
                    }
                }
            } else {
                // Pages are created on demand up to the requested screen. A cached position on
                // screen 4 creates pages up to index 3, even if the pages before it stay empty.
                ensurePages(screen);
                page = (AppIcon[]) this.pages.get(screen - 1);
                if (cell < page.length && page[cell] == null) {
                    page[cell] = icon;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the index of the first null cell, or -1 when the page is full.
     */
    private int findEmptySlot(AppIcon[] page) {
        for (int i = 0; i < page.length; i++) {
            if (page[i] == null) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void run() {
        LauncherController controller = activity.getController();
        FolderStore fs = controller.getFolderStore();
        // The roles saved in the appTypes table are restored into fs first, because the app and
        // placement steps below read fs.
        activity.cache.queryRoles(new ItemRestoreCallback(this, fs));
        // itemsToPlace collects icons without a usable cached cell. itemsByKey maps a folder's
        // itemId to its FolderIcon so that later rows can target that folder. flags[0] records
        // whether a settings item was loaded.
        Vector itemsToPlace = new Vector();
        HashMap itemsByKey = new HashMap();
        Vector hiddenActivities = new Vector();
        Object[] flags = new Object[]{Boolean.valueOf(false)};
        dockIcons = new AppIcon[DeviceProfile.dockSize];
        pages = new Vector();
        // The first page always exists, because the leftover placement below writes straight into
        // pages.get(0).
        ensurePages(1);
        for (CacheEntry entry : (Vector<CacheEntry>) activity.cache.loadFolders(controller)) {
            if (isCancelled()) {
                return;
            }
            int coord = entry.position.intValue();
            // When a folder with the same itemId has been seen before, the stored FolderIcon is
            // used instead of this entry's item.
            FolderIcon folder = (FolderIcon) itemsByKey.get(((FolderIcon) entry.item).itemId);
            if (folder == null) {
                folder = (FolderIcon) entry.item;
            }
            if (!placeItem(-1L, coord, itemsByKey, folder)) {
                itemsToPlace.add(folder);
            }
            itemsByKey.put(folder.itemId, folder);
        }
        PackageManager packageManager = activity.getPackageManager();
        activity.cache.queryApps(new ActivityLoadCallback(this, hiddenActivities, fs, flags, packageManager, itemsByKey, itemsToPlace));
        // No cached settings row was found, so a fresh settings item goes to the head of the
        // pending list. Being type 6, it then takes the first free cell of the first page, if the
        // page has one.
        if (!((Boolean) flags[0]).booleanValue()) {
            itemsToPlace.insertElementAt(createSettingsItem(null), 0);
        }
        IconFactory iconFactory = controller.getIconFactory();
        // Shortcuts are read after folders because their container id can name a folder.
        activity.cache.queryShortcuts(new IconLoadCallback(this, iconFactory, itemsByKey, itemsToPlace));
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Every launcher activity is resolved, so apps that were not in the cache also get icons.
        List resolveInfos = packageManager.queryIntentActivities(intent, 0);
        if (resolveInfos != null) {
            Iterator it = resolveInfos.iterator();
            while (it.hasNext()) {
                if (!isCancelled()) {
                    ResolveInfo resolveInfo = (ResolveInfo) it.next();
                    String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
                    String name = resolveInfo.activityInfo.name;
                    // The launcher's own activity is skipped.
                    if (!packageName.equals(activity.getPackageName()) || !name.equals(activity.getClass().getName())) {
                        boolean found = false;
                        // hiddenActivities holds components cached with a negative position. They
                        // get no icon here and are not re-added. The check is a linear scan per
                        // resolved activity.
                        Iterator it2 = hiddenActivities.iterator();
                        while (it2.hasNext()) {
                            String[] component = (String[]) it2.next();
                            if (component[0].equals(packageName) && component[1].equals(name)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            AppIcon existing = findExistingItem(itemsToPlace, packageName, name);
                            if (existing != null) {
                                // An activity that was already placed or queued is marked as not
                                // new instead of being added a second time.
                                existing.isNew = false;
                            } else {
                                itemsToPlace.add(activity.createAppItem(resolveInfo, packageManager, false));
                            }
                        }
                    }
                } else {
                    return;
                }
            }
            // Once the scan ends, the hidden list and the folder map are no longer needed. Each
            // folder's icon lists are first compacted and marked not dirty, so loading is not
            // recorded as a change.
            hiddenActivities.clear();
            for (FolderIcon folder : (Collection<FolderIcon>) itemsByKey.values()) {
                for (IconList list : (Iterable<IconList>) folder) {
                    list.compact();
                    list.setDirty(false);
                }
                folder.finishLoading();
            }
            itemsByKey.clear();
            // On first load the dock fills its defaults from the pending items. Dock positions are
            // then saved packed from cell 0 with gaps skipped; for example, icons in cells 0 and 3
            // are saved as cells 0 and 1.
            if (activity.cache.isFirstLoad()) {
                this.activity.getDock().fillDefaults(itemsToPlace, dockIcons, fs, activity.cache);
                activity.cache.beginTransaction();
                try {
                    AppIcon[] dock = dockIcons;
                    int length = dock.length;
                    int x = 0;
                    for (int i = 0; i < length; i++) {
                        AppIcon icon = dock[i];
                        if (icon != null) {
                            activity.cache.savePosition(icon, IconCache.pack(0, x));
                            x++;
                        }
                    }
                    activity.cache.setTransactionSuccessful();
                } finally {
                    activity.cache.endTransaction();
                }
            }
            activity.cache.beginTransaction();
            try {
                it = itemsToPlace.iterator();
                int screen = 1;
                while (it.hasNext()) {
                    AppIcon appIcon = (AppIcon) it.next();
                    if (isCancelled()) {
                        return;
                    }
                    if (appIcon != null) {
                        String pkg = appIcon.getPackageName();
                        String name = appIcon.getClassName();
                        int position = -1;
                        // Plain AppIcons that are special-typed, such as settings, or that the
                        // folder store lists as default, preferred or favorite, first try a free
                        // cell on the first page.
                        if (!(appIcon instanceof AppItem) && !(appIcon instanceof FolderIcon)
                                && (appIcon.type != 0 || fs.isDefaultPackage(pkg) || fs.isPreferredPackage(pkg)
                                || fs.isDefaultActivity(pkg, name) || fs.isFavoritePackage(pkg))) {
                            AppIcon[] page = (AppIcon[]) pages.get(0);
                            int slot = findEmptySlot(page);
                            if (slot >= 0) {
                                page[slot] = appIcon;
                                position = IconCache.pack(1, slot);
                            }
                        }
                        int lastScreen;
                        // Otherwise the search resumes at the page where the previous item landed,
                        // so full pages are not scanned again. screen is a pages index, so the
                        // starting value 1 means the second page, which is saved as screen 2.
                        if (position < 0) {
                            lastScreen = screen;
                            for (; screen < pages.size(); screen++) {
                                AppIcon[] page = (AppIcon[]) pages.get(screen);
                                int slot = findEmptySlot(page);
                                if (slot >= 0) {
                                    page[slot] = appIcon;
                                    position = IconCache.pack(screen + 1, slot);
                                    lastScreen = screen;
                                    break;
                                }
                                lastScreen = screen;
                            }
                        } else {
                            lastScreen = screen;
                        }
                        // Every page is full, so a new page is appended and the item takes its
                        // cell 0. For example, with 3 pages it is saved at pack(4, 0) and
                        // lastScreen becomes 3.
                        if (position < 0) {
                            addPage()[0] = appIcon;
                            position = IconCache.pack(pages.size(), 0);
                            lastScreen = pages.size() - 1;
                        }
                        activity.cache.savePosition(appIcon, position);
                        // A plain app with a label slot also has its label written back to the
                        // cache.
                        if (appIcon.slot >= 0 && !(appIcon instanceof FolderIcon) && !(appIcon instanceof AppItem)) {
                            activity.cache.saveLabel(appIcon.getPackageName(), appIcon.getClassName(), appIcon.label.toString(), appIcon.slot);
                        }
                        screen = lastScreen;
                    }
                }
                activity.cache.setTransactionSuccessful();
            } finally {
                activity.cache.endTransaction();
            }
            itemsToPlace.clear();
            for (int cell = 0; cell < dockIcons.length; cell++) {
                if (isCancelled()) {
                    return;
                }
                AppIcon icon = dockIcons[cell];
                if (icon != null) {
                    icon.prepare(iconFactory);
                }
            }
            // Only the page range chosen by loadAll is prepared here. For example, with loadAll
            // off and firstScreenPages 2, only pages.get(1) is prepared.
            firstScreenPages = Math.min(firstScreenPages, pages.size());
            int pageStart = 0;
            int pageEnd = firstScreenPages;
            if (this.loadAll) {
                pageEnd = pages.size();
            } else {
                pageStart = firstScreenPages - 1;
            }
            for (int pIdx = pageStart; pIdx < pageEnd; pIdx++) {
                AppIcon[] page = (AppIcon[]) pages.get(pIdx);
                for (int index = 0; index < page.length; index++) {
                    if (isCancelled()) {
                        return;
                    }
                    AppIcon appIcon = page[index];
                    if (appIcon != null) {
                        appIcon.prepare(iconFactory);
                        // Pages three or more past pageStart are released right after they are
                        // prepared. For example, with loadAll on and 5 pages, pages 3 and 4 are
                        // prepared and then released.
                        if (pIdx >= pageStart + 3) {
                            appIcon.release();
                        }
                    }
                }
            }
            // View work happens in PostLoadTask on the activity's handler, not on this thread.
            activity.handler.post(this.finishRunnable);
        }
    }

    private void ensurePages(int screenIndex) {
        while (pages.size() < screenIndex) {
            addPage();
        }
    }

    private AppIcon[] addPage() {
        AppIcon[] page = new AppIcon[(DeviceProfile.rows * DeviceProfile.columns)];
        pages.add(page);
        return page;
    }

    /**
     * Runs on the UI thread from PostLoadTask. It hands the dock array and each page array to
     * views and clears their dirty flags so that loading does not count as an edit. It then sets
     * the page indicator, registers receivers and posts PageScrollTask to the scroll container.
     */
    final void populateWorkspace() {
        DockBar dockBar = this.activity.getDock();
        PageIndicator indicator = activity.pageIndicator;
        dockBar.setIcons(dockIcons);
        dockBar.setDirty(false);
        indicator.setPageCount(pages.size());
        indicator.setCurrentPage(0);
        int pageWidth = this.activity.pageWidth;
        for (int i = 0; i < pages.size(); i++) {
            AppIcon[] page = (AppIcon[]) pages.get(i);
            PageGroup group = new PageGroup(activity);
            activity.registerPage(group);
            group.setIcons(page);
            group.setDirty(false);
            group.setPadding(0, activity.profile.pageOffsetY, 0, 0);
            // Where Animator is supported, pages start invisible.
            if (Application.supportsAnimator) {
                group.setVisibility(View.INVISIBLE);
            }
            this.activity.scrollContainer.addContent(group);
        }
        // Memory recovery in BitmapUtils does nothing until its layoutRefresher is set.
        BitmapUtils.layoutRefresher = this.activity.layoutRefresher;
        this.activity.packageReceiver.register();
        this.activity.externalAppsReceiver.register();
        this.activity.onWorkspaceReady();
        PageScrollView layout = activity.scrollContainer;
        // The scroll is posted to the layout rather than run here, so it runs after this method
        // returns.
        layout.post(new PageScrollTask(this, layout, pageWidth));
        dockBar.invalidate();
    }

    @SuppressLint("NewApi")
    void fadeOutAndFinish(LauncherActivity launcherActivity) {
        boolean reset = launcherActivity.needsStateReset();
        launcherActivity.springboardContainer.setVisibility(View.INVISIBLE);
        if (this.loadAll) {
            if (Application.supportsAnimator) {
                ObjectAnimator alpha = ObjectAnimator.ofFloat(launcherActivity.logoPanel, "alpha", 0.0f);
                alpha.addListener(new AnimationEndListener(this, launcherActivity, reset));
                alpha.setDuration(400);
                alpha.start();
            } else {
                Animation fadeOut = AnimationUtils.loadAnimation(launcherActivity.getApplicationContext(), R.anim.fade_out);
                fadeOut.setAnimationListener(new FadeOutListener(this, launcherActivity, reset));
                launcherActivity.logoPanel.startAnimation(fadeOut);
            }
        } else {
            removeSplash(launcherActivity, reset);
        }
    }

    /**
     * Detaches the loader from the activity, pauses the controller and removes the logo panel.
     * ActivityFinishTask then runs through runWhenReady when connectStatusBar returns true, and
     * directly otherwise.
     */
    final void removeSplash(LauncherActivity launcherActivity, boolean reset) {
        launcherActivity.appLoader = null;
        launcherActivity.getController().onPause();
        launcherActivity.launcherFrame.removeView(launcherActivity.logoPanel);
        launcherActivity.logoPanel = null;
        Runnable activityFinishTask = new ActivityFinishTask(this, reset, launcherActivity);
        if (launcherActivity.getController().connectStatusBar()) {
            launcherActivity.runWhenReady(activityFinishTask);
        } else {
            activityFinishTask.run();
        }
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Volatile so that a cancel() made on another thread is seen by the loader thread; isCancelled
     * also treats a finishing activity as cancelled.
     */
    private volatile boolean cancelled;

    final boolean isCancelled() {
        return this.activity.isFinishing() || this.cancelled;
    }
}
