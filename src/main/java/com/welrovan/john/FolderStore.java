/*
 * Maps apps to numbered roles and answers questions about them. Roles come from two sources:
 * specialApps, filled by setSpecialApp, and defaultApps. defaultApps is built on first use by
 * resolving each role's intent with the package manager, then kept for the life of the object, so
 * apps installed or defaults changed later are not seen. getRole checks the user's choices first,
 * then the resolved defaults of roles that no one was given. The methods that read specialApps and
 * the lazy build are synchronized on the instance.
 */
package com.welrovan.john;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.SparseArray;

import com.welrovan.john.model.AppIcon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The roles of apps (dialer 1, messages 2, calendar 3, browser 4, ...; IconFactory.loadBuiltinIcon
 * names them all). A role is held by the app the user gave it (the special apps, restored from the
 * appTypes table at each load), else by the app the package manager resolves its intent to. The
 * launcher's settings entry is type 6.
 */
public class FolderStore {
    /** Roles with an intent that finds their app; the others are only given by the user. */
    private static final int[] ROLES = {1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 12, 13, 16, 17};

    /**
     * The application context is kept, so this object does not hold an activity alive.
     */
    private final Context context;
    /** The app given each role by the user, by role. */
    private final SparseArray<ComponentName> specialApps = new SparseArray<ComponentName>();
    /** The activity each role's intent resolves to, by role; null until first asked. */
    private SparseArray<ComponentName> defaultApps;
    /** The packages of every activity that answers a role's intent; null until first asked. */
    private Set<String> candidatePackages;

    public FolderStore(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The role number stored as text in the appTypes table; -1 when it is no number.
     */
    static int parseRole(String value) {
        // Example: "11" gives 11, while "abc" or null give -1.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // Special apps

    /**
     * Gives role index to the app pkg/cls; a null pkg takes it from whichever app held it.
     */
    public synchronized void setSpecialApp(int index, String pkg, String cls) {
        if (pkg == null) {
            // Removing a role no app holds does nothing.
            specialApps.remove(index);
        } else {
            // One app per role: put replaces whichever app held the role, and one app may hold
            // several roles.
            specialApps.put(index, new ComponentName(pkg, cls));
        }
    }

    /**
     * The role the icon's app holds (see getType), 0 for none.
     */
    public int getSpecialIndex(AppIcon icon) {
        String pkg = icon.getPackageName();
        // The settings entry (type 6) holds no role, and an icon without a package gets 0 as well.
        return pkg == null || icon.type == 6 ? 0 : getRole(pkg, icon.getClassName());
    }

    /**
     * Whether the user gave a role to an app of the package.
     */
    public synchronized boolean isSpecialApp(String pkg) {
        for (int i = 0; i < specialApps.size(); i++) {
            // Matches by package only, so any activity of the package counts.
            if (specialApps.valueAt(i).getPackageName().equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    // Types

    /**
     * The type of the activity pkg/cls: 6 for the launcher's settings entry, else its role (the
     * one the user gave it, else the one whose intent resolves to it), else 0.
     */
    public int getType(String pkg, String cls) {
        // Only the launcher's own settings activity gets 6; pkg must not be null here.
        if (pkg.equals(context.getPackageName()) && cls.equals(PreferenceActivity.class.getName())) {
            return 6;
        }
        return getRole(pkg, cls);
    }

    /**
     * The role given to pkg/cls by the user; else a role not given to any app whose intent resolves
     * to this activity, or to its package; else 0.
     */
    private synchronized int getRole(String pkg, String cls) {
        for (int i = 0; i < specialApps.size(); i++) {
            ComponentName app = specialApps.valueAt(i);
            // Package and class must both match. An app holding several roles returns the smallest
            // role, since SparseArray keeps its keys in ascending order.
            if (app.getPackageName().equals(pkg) && app.getClassName().equals(cls)) {
                return specialApps.keyAt(i);
            }
        }
        SparseArray<ComponentName> defaults = getDefaultApps();
        int byPackage = 0;
        for (int i = 0; i < defaults.size(); i++) {
            int role = defaults.keyAt(i);
            // Roles the user gave to an app are skipped, so a resolved default cannot claim them
            // too.
            if (specialApps.get(role) != null) {
                continue;
            }
            ComponentName app = defaults.valueAt(i);
            if (app.getPackageName().equals(pkg)) {
                if (app.getClassName().equals(cls)) {
                    return role;
                }
                // The smallest role whose default is another activity of the same package is kept
                // as a fallback, and an exact class match still wins over it. Example: if roles 4
                // and 11 both resolve to other activities of package p, an unmatched activity of p
                // gets 4.
                if (byPackage == 0) {
                    byPackage = role;
                }
            }
        }
        return byPackage;
    }

    /**
     * An app icon of the given type for pkg/cls; the type also picks its built-in bitmap.
     */
    public AppIcon createItem(int type, String pkg, String cls, IconCache cache) {
        // The type sets both the icon's role and its built-in bitmap type.
        AppIcon icon = new AppIcon();
        icon.type = type;
        icon.builtinType = type;
        icon.setComponent(pkg, cls);
        return icon;
    }

    /**
     * Whether a system app stays on the home screen: one with a type, or the activity a role's
     * intent resolves to.
     */
    public boolean isPinned(int type, String pkg, String cls) {
        // Any non-zero type pins the app; otherwise it is pinned only when some role resolves to
        // exactly this class.
        return type != 0 || isDefaultActivity(pkg, cls);
    }

    // The apps of the first page

    /**
     * Whether a role's intent resolves to this activity.
     */
    public boolean isDefaultActivity(String pkg, String cls) {
        SparseArray<ComponentName> defaults = getDefaultApps();
        for (int i = 0; i < defaults.size(); i++) {
            ComponentName app = defaults.valueAt(i);
            if (app.getPackageName().equals(pkg) && app.getClassName().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a role's intent resolves to an activity of the package.
     */
    public boolean isDefaultPackage(String pkg) {
        SparseArray<ComponentName> defaults = getDefaultApps();
        for (int i = 0; i < defaults.size(); i++) {
            if (defaults.valueAt(i).getPackageName().equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the user chose an activity of the package as the default for anything.
     */
    public boolean isPreferredPackage(String pkg) {
        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        // Fills both lists with the package's preferred activities; only whether any exist is
        // used.
        context.getPackageManager().getPreferredActivities(filters, activities, pkg);
        return !activities.isEmpty();
    }

    /**
     * Whether the package answers a role's intent, default or not.
     */
    public synchronized boolean isFavoritePackage(String pkg) {
        // Called for its side effect: it builds candidatePackages, which stays null until then.
        getDefaultApps();
        return candidatePackages.contains(pkg);
    }

    /**
     * Resolves each role's intent once: the activity the package manager starts for it (a single
     * answer or the user's default), and the packages of all that answer it.
     */
    private synchronized SparseArray<ComponentName> getDefaultApps() {
        // Built once under the lock; both collections are filled in the same pass, so
        // candidatePackages is set whenever defaultApps is.
        if (defaultApps == null) {
            PackageManager pm = context.getPackageManager();
            defaultApps = new SparseArray<ComponentName>();
            candidatePackages = new HashSet<String>();
            for (int role : ROLES) {
                Intent intent = getRoleIntent(role);
                // MATCH_DEFAULT_ONLY keeps only the activities that accept CATEGORY_DEFAULT, as
                // startActivity would.
                List<ResolveInfo> answers = pm.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo answer : answers) {
                    // Every answer's package is a candidate, whether or not it becomes the
                    // default.
                    candidatePackages.add(answer.activityInfo.packageName);
                }
                ResolveInfo resolved = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // A role that nothing resolves gets no default, though its candidates stay
                // recorded.
                if (resolved == null || resolved.activityInfo == null) {
                    continue;
                }
                // With several answers and no default the chooser comes back: no app holds the
                // role then.
                for (ResolveInfo answer : answers) {
                    // The resolved activity is accepted only if it is itself one of the answers;
                    // with a single answer it matches that answer directly.
                    if (answer.activityInfo.packageName.equals(resolved.activityInfo.packageName)
                            && answer.activityInfo.name.equals(resolved.activityInfo.name)) {
                        defaultApps.put(role, new ComponentName(resolved.activityInfo.packageName,
                                resolved.activityInfo.name));
                        break;
                    }
                }
            }
        }
        return defaultApps;
    }

    private static Intent getRoleIntent(int role) {
        // An unlisted role throws, so only numbers in ROLES may be passed.
        switch (role) {
        case 1:
            return new Intent(Intent.ACTION_DIAL);
        case 2:
            // smsto: with no recipient finds the apps that can compose a text.
            return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        case 3:
            // Selector intents match the app that launches for the category.
            return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR);
        case 4:
            // A bare http URI finds the apps that view web links.
            return new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        case 5:
            return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CONTACTS);
        case 7:
            return new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
        case 8:
            return new Intent(Settings.ACTION_SETTINGS);
        case 9:
            return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY);
        case 10:
            return new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        case 11:
            return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC);
        case 12:
            return new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        case 13:
            return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///video"), "video/*");
        case 16:
            return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
        case 17:
            return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR);
        default:
            throw new IllegalArgumentException("role " + role);
        }
    }
}
