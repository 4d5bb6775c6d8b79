/*
 * Keeps one IconCache per application context over a single writable database, reading and writing
 * rows for apps, shortcuts, folders, roles and the logo. Opening it first copies back any backup
 * tables that backupLayout or backupSettings left during an upgrade, and that decides whether this
 * is a first load. Query methods read every row into a list and close the cursor before calling
 * back, so callbacks can write through the same cache. Apps are keyed by package and activity and
 * are marked dead rather than deleted when their package goes, so findSlot can still place them
 * later. Shortcuts and folders are keyed by row id.
 */
package com.welrovan.john;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.welrovan.john.data.CacheEntry;
import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.AppItem;
import com.welrovan.john.model.FolderIcon;

import iandroid.common.ValuePair;
import iandroid.func.Action3;
import iandroid.func.Function6;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The launcher's cache over its database (LauncherDatabaseHelper): where every app, shortcut and
 * folder sits, the cached icons and titles of apps, the app roles (appTypes) and the logo
 * (preferences).
 *
 * A position is packed from a screen and a cell (pack): screen 0 is the dock, screens 1..N the
 * pages; inside a folder the screen is the folder page. A negative position means none (a hidden
 * app). The folder column holds the id of the folder an item sits in, -1 for none.
 */
public class IconCache {
    /**
     * restoreBackups walks these tables in this order; each name, prefixed with BACKUP_PREFIX,
     * names the backup table of the same rows.
     */
    private static final String[] LAYOUT_TABLES = {"applications", "folders", "shortcuts"};
    private static final String[] SETTINGS_TABLES = {"appTypes", "preferences"};
    private static final String BACKUP_PREFIX = "backup_";
    private static final String KEY_LOGO = "logo";
    /**
     * Every app query and update binds package first and activity second, in that order.
     */
    private static final String WHERE_APP = "package = ? and activity = ?";

    /**
     * getInstance replaces this when it is asked with a different application context.
     */
    private static IconCache instance;

    private final Context context;
    private final SQLiteDatabase db;
    /**
     * isFirstLoad reads this and clears it, so only one caller ever sees true.
     */
    private boolean firstLoad;

    private IconCache(Context context) {
        this.context = context;
        LauncherDatabaseHelper helper = new LauncherDatabaseHelper(context);
        db = helper.getWritableDatabase();
        // Backups are restored before firstLoad is worked out. When an upgrade carried rows over,
        // the restored layout stands and the dock is not filled with defaults, even though the
        // helper reports the database as created.
        boolean restored = restoreBackups();
        firstLoad = helper.isCreated() && !restored;
    }

    /**
     * The cache of the application that context belongs to; opens the database on first use.
     */
    public static synchronized IconCache getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Comparing application contexts keeps one cache per application; a caller passing an
        // activity still shares it, because its application context is the one used.
        if (instance == null || instance.context != app) {
            instance = new IconCache(app);
        }
        return instance;
    }

    // Positions

    public static int pack(int screen, int cell) {
        // The screen takes the high 16 bits and the cell the low 16, so a cell must lie in
        // 0..65535. Example: pack(2, 5) is 0x20005, which is 131077.
        return (screen << 16) | (cell & 0xffff);
    }

    public static int getScreen(int coord) {
        // The arithmetic shift keeps the sign, so a negative coordinate gives a negative screen.
        // Example: getScreen(131077) is 2.
        return coord >> 16;
    }

    public static int getCell(int coord) {
        // Example: getCell(131077) is 5. For a negative coordinate this still yields the low 16
        // bits as a non-negative number.
        return coord & 0xffff;
    }

    /**
     * The position of a cell on a screen, packed as pack does.
     */
    public static int toSlot(int screen, int cell) {
        // Example: toSlot(0, 3) is 3, cell 3 of the dock.
        return pack(screen, cell);
    }

    // Upgrade

    /**
     * Copies the layout tables into backup tables before onUpgrade drops them. The cache copies
     * them back into the new tables when it opens the database.
     */
    static void backupLayout(SQLiteDatabase db) {
        backup(db, LAYOUT_TABLES);
    }

    /**
     * Copies the roles and preferences into backup tables, as backupLayout does.
     */
    static void backupSettings(SQLiteDatabase db) {
        backup(db, SETTINGS_TABLES);
    }

    private static void backup(SQLiteDatabase db, String[] tables) {
        for (String table : tables) {
            // Dropping first lets a later backup replace a stale one, since create table fails
            // when the name already exists.
            db.execSQL("drop table if exists " + BACKUP_PREFIX + table);
            // create table as select copies the rows and column names but not keys or defaults.
            // The copy lives only until restoreBackups reads it.
            db.execSQL("create table " + BACKUP_PREFIX + table + " as select * from " + table);
        }
    }

    /**
     * Moves the rows of every backup table into its table, over the columns both have, and drops
     * the backup. Returns whether there was any.
     */
    private boolean restoreBackups() {
        boolean restored = false;
        List<String> tables = new ArrayList<String>();
        for (String table : LAYOUT_TABLES) {
            tables.add(table);
        }
        for (String table : SETTINGS_TABLES) {
            tables.add(table);
        }
        for (String table : tables) {
            String backup = BACKUP_PREFIX + table;
            // A missing backup table has no columns, which is how a table without a backup is
            // skipped.
            List<String> backupColumns = getColumns(backup);
            if (backupColumns.isEmpty()) {
                continue;
            }
            List<String> columns = getColumns(table);
            // Only columns that both tables have are copied: a column added by the upgrade takes
            // its default, and a dropped one is left behind. Example: table columns id, title,
            // location, cachedContent and backup columns id, title, location give the list "id",
            // "title", "location".
            columns.retainAll(backupColumns);
            StringBuilder list = new StringBuilder();
            for (String column : columns) {
                if (list.length() > 0) {
                    list.append(", ");
                }
                // Names are double-quoted so that a column named like an SQL keyword, such as key
                // in preferences, still parses.
                list.append('"').append(column).append('"');
            }
            // The copy and the drop commit together, so a failure leaves the backup in place to be
            // restored on the next open.
            db.beginTransaction();
            try {
                // With insert or replace, a backed-up row wins over a row the new table already
                // holds under the same key.
                db.execSQL("insert or replace into " + table + " (" + list + ") select " + list
                        + " from " + backup);
                db.execSQL("drop table " + backup);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            restored = true;
        }
        return restored;
    }

    /**
     * The column names of a table; empty when there is no such table.
     */
    private List<String> getColumns(String table) {
        List<String> columns = new ArrayList<String>();
        Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
        try {
            int name = c.getColumnIndex("name");
            while (c.moveToNext()) {
                columns.add(c.getString(name));
            }
        } finally {
            c.close();
        }
        return columns;
    }

    // Loading

    /**
     * True when this cache created the database and no load has asked yet: the load that fills
     * the dock with its defaults. Later calls answer false.
     */
    public synchronized boolean isFirstLoad() {
        // This method is synchronized so that two loads cannot both read true.
        boolean first = firstLoad;
        firstLoad = false;
        return first;
    }

    /**
     * Hands every saved role (appTypes) to the callback as package, class and the role number as
     * text.
     */
    public void queryRoles(Action3 callback) {
        // Rows are gathered and the cursor closed before any callback runs, so the callback may
        // write to appTypes while the roles are handed out.
        List<String[]> rows = new ArrayList<String[]>();
        Cursor c = db.query("appTypes", new String[]{"package", "activity", "type"}, null, null,
                null, null, null);
        try {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
            }
        } finally {
            c.close();
        }
        for (String[] row : rows) {
            callback.invoke(row[0], row[1], row[2]);
        }
    }

    /**
     * Every saved folder as a new FolderIcon with the position it was saved at. Its apps and
     * shortcuts come back through queryApps and queryShortcuts, which name the folder.
     */
    public Vector loadFolders(LauncherController controller) {
        Vector entries = new Vector();
        // Ordering by id hands the folders out in the order their rows were inserted.
        Cursor c = db.query("folders", new String[]{"id", "title", "location"}, null, null, null,
                null, "id");
        try {
            while (c.moveToNext()) {
                FolderIcon folder = new FolderIcon(controller, c.getLong(0), c.getString(1));
                // The third column is the raw packed position; CacheEntry carries it with the
                // folder for the caller to place.
                entries.add(new CacheEntry(folder, c.getInt(2)));
            }
        } finally {
            c.close();
        }
        return entries;
    }

    /**
     * Hands every live app row to the callback: package, class, folder id (Long, -1 for none),
     * position (Integer, negative when hidden), cached title (null for none) and the slot the
     * title was cached under (Integer). Stops when the callback answers false.
     */
    public void queryApps(Function6 callback) {
        List<Object[]> rows = new ArrayList<Object[]>();
        Cursor c = db.query("applications", new String[]{"package", "activity", "folder",
                "location", "title", "titleCachedVersion"}, "dead = 0", null, null, null,
                "folder, location");
        try {
            while (c.moveToNext()) {
                rows.add(new Object[]{c.getString(0), c.getString(1), Long.valueOf(c.getLong(2)),
                        Integer.valueOf(c.getInt(3)), c.getString(4), Integer.valueOf(c.getInt(5))});
            }
        } finally {
            c.close();
        }
        for (Object[] row : rows) {
            // Only a Boolean false stops the walk; null or any other answer goes on to the next
            // row.
            if (Boolean.FALSE.equals(callback.invoke(row[0], row[1], row[2], row[3], row[4], row[5]))) {
                return;
            }
        }
    }

    /**
     * Hands every shortcut row to the callback: folder id (Long), icon (Bitmap), row id (Long),
     * icon PNG bytes, position (Integer) and title. Stops when the callback answers false.
     */
    public void queryShortcuts(Function6 callback) {
        List<Object[]> rows = new ArrayList<Object[]>();
        Cursor c = db.query("shortcuts", new String[]{"folder", "icon", "id", "location", "title"},
                null, null, null, null, "folder, location");
        try {
            while (c.moveToNext()) {
                byte[] bytes = c.getBlob(1);
                // The PNG bytes are handed out beside the decoded bitmap, so the caller can keep
                // them without compressing again.
                rows.add(new Object[]{Long.valueOf(c.getLong(0)), BitmapUtils.decodeBytes(bytes),
                        Long.valueOf(c.getLong(2)), bytes, Integer.valueOf(c.getInt(3)),
                        c.getString(4)});
            }
        } finally {
            c.close();
        }
        for (Object[] row : rows) {
            if (Boolean.FALSE.equals(callback.invoke(row[0], row[1], row[2], row[3], row[4], row[5]))) {
                return;
            }
        }
    }

    /**
     * The apps the user hid (saved with a negative position) whose activity is still installed,
     * made as launcher icons; prepare loads their bitmaps at once. The caller sorts them.
     */
    public Vector loadHiddenApps(LauncherActivity activity, boolean prepare) {
        List<String[]> rows = new ArrayList<String[]>();
        // Dead rows are left out, so the apps of a removed package do not come back as hidden.
        Cursor c = db.query("applications", new String[]{"package", "activity"},
                "location < 0 and dead = 0", null, null, null, null);
        try {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1)});
            }
        } finally {
            c.close();
        }
        PackageManager pm = activity.getPackageManager();
        Vector items = new Vector();
        for (String[] row : rows) {
            // Only activityInfo is filled in; createAppItem gets nothing else in this ResolveInfo.
            ResolveInfo info = new ResolveInfo();
            try {
                // An activity that is gone is skipped here, but its row stays, so the app shows
                // again if the activity returns.
                info.activityInfo = pm.getActivityInfo(new ComponentName(row[0], row[1]), 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            items.add(activity.createAppItem(info, pm, prepare));
        }
        return items;
    }

    // Transactions

    public void beginTransaction() {
        // Calls must pair: every beginTransaction needs an endTransaction. The writes in between
        // commit only if setTransactionSuccessful ran first; otherwise endTransaction rolls them
        // back.
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    // Positions and titles

    /**
     * Saves where an icon sits outside any folder: coord packed by pack, negative to hide it.
     */
    public void savePosition(AppIcon icon, int coord) {
        // -1 is the folder id that stands for none.
        savePosition(icon, -1L, coord);
    }

    /**
     * Saves where an icon sits: a folder writes its folders row, a shortcut its shortcuts row, an
     * app its applications row, which is added when it has none. folderId names the folder the
     * icon sits in (-1 for none); coord is packed by pack.
     */
    public void savePosition(AppIcon icon, long folderId, int coord) {
        ContentValues values = new ContentValues();
        values.put("location", Integer.valueOf(coord));
        if (icon instanceof FolderIcon) {
            // A folder row takes only its location; no folder id is ever written for it.
            db.update("folders", values, "id = ?", new String[]{Long.toString(icon.itemId)});
            return;
        }
        values.put("folder", Long.valueOf(folderId));
        if (icon instanceof AppItem) {
            // A shortcut is found by its row id and takes both its location and its folder.
            db.update("shortcuts", values, "id = ?", new String[]{Long.toString(icon.itemId)});
            return;
        }
        // Saving a position also revives an app row that removePackage marked dead.
        values.put("dead", Integer.valueOf(0));
        String[] args = {icon.getPackageName(), icon.getClassName()};
        // update returns the number of rows it changed. None means the app was never stored, so a
        // row is inserted with the same values plus its key.
        if (db.update("applications", values, WHERE_APP, args) == 0) {
            values.put("package", args[0]);
            values.put("activity", args[1]);
            db.insert("applications", null, values);
        }
    }

    /**
     * Caches the title of an app with the slot it was read under.
     */
    public void saveLabel(String pkg, String cls, String title, int slot) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("titleCachedVersion", Integer.valueOf(slot));
        // This only updates: an app with no row yet gets no title cached.
        db.update("applications", values, WHERE_APP, new String[]{pkg, cls});
    }

    /**
     * Where the app pkg/cls was last saved, also when its package was removed since; null when the
     * cache never held it.
     */
    public ShortcutSlot findSlot(AppIcon icon) {
        // dead is not filtered, so a package that was removed and reinstalled goes back where it
        // was.
        Cursor c = db.query("applications", new String[]{"location", "folder"}, WHERE_APP,
                new String[]{icon.getPackageName(), icon.getClassName()}, null, null, null);
        try {
            if (c.moveToFirst()) {
                // ShortcutSlot takes the position first and the folder id second.
                return new ShortcutSlot(c.getInt(0), c.getLong(1));
            }
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * Whether the cache holds a live row for the app pkg/cls (placed or hidden).
     */
    public boolean contains(String pkg, String cls) {
        // Unlike findSlot, this ignores dead rows.
        Cursor c = db.query("applications", new String[]{"location"}, WHERE_APP + " and dead = 0",
                new String[]{pkg, cls}, null, null, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Marks every app row of a package dead: it is no longer loaded, but keeps its position for
     * findSlot when the package comes back.
     */
    public void removePackage(String pkg) {
        ContentValues values = new ContentValues();
        values.put("dead", Integer.valueOf(1));
        // The match is on package only, so every activity of that package is marked.
        db.update("applications", values, "package = ?", new String[]{pkg});
    }

    /**
     * An app icon is on the launcher again: its row, if any, is live again.
     */
    public void update(AppIcon icon) {
        // Folders and shortcuts have no applications row.
        if (icon instanceof FolderIcon || icon instanceof AppItem) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("dead", Integer.valueOf(0));
        db.update("applications", values, WHERE_APP,
                new String[]{icon.getPackageName(), icon.getClassName()});
    }

    /**
     * Whether the activity pkg/cls is still installed.
     */
    public boolean isItemAvailable(String pkg, String cls) {
        try {
            // Only the thrown NameNotFoundException counts; the returned info is not used.
            context.getPackageManager().getActivityInfo(new ComponentName(pkg, cls), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Icons

    /**
     * Reads the cached icon of an app into result: first the bitmap, second the package version it
     * was cached for (Integer, negative for any). Returns false when none is cached.
     */
    public boolean lookup(String pkg, String cls, ValuePair result) {
        Cursor c = db.query("applications", new String[]{"icon", "iconCachedVersion"},
                WHERE_APP + " and icon is not null", new String[]{pkg, cls}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return false;
            }
            Bitmap bitmap = BitmapUtils.decodeBytes(c.getBlob(0));
            // Bytes that do not decode count as no icon; result is written only on success.
            if (bitmap == null) {
                return false;
            }
            result.first = bitmap;
            result.second = Integer.valueOf(c.getInt(1));
            return true;
        } finally {
            c.close();
        }
    }

    /**
     * Caches the icon of an app for any package version; null drops the cached icon.
     */
    public void put(String pkg, String cls, Bitmap bitmap) {
        putWithVersion(pkg, cls, bitmap, -1);
    }

    /**
     * Caches the icon of an app for one package version; null drops the cached icon.
     */
    public void putWithVersion(String pkg, String cls, Bitmap bitmap, int version) {
        ContentValues values = new ContentValues();
        putBitmap(values, "icon", bitmap);
        // A dropped icon always gets version -1, the same value clear writes.
        values.put("iconCachedVersion", Integer.valueOf(bitmap == null ? -1 : version));
        db.update("applications", values, WHERE_APP, new String[]{pkg, cls});
    }

    /**
     * Stores the icon of the item whose row is itemId (a shortcut), or when itemId is negative of
     * the app pkg/cls, keeping the version it is cached for.
     */
    public void putIcon(String pkg, String cls, Bitmap bitmap, long itemId) {
        ContentValues values = new ContentValues();
        // For a shortcut, a null bitmap changes nothing, since its icon is its own; for an app,
        // null clears the cached icon. Neither branch touches iconCachedVersion.
        if (itemId >= 0) {
            if (bitmap != null) {
                putBitmap(values, "icon", bitmap);
                db.update("shortcuts", values, "id = ?", new String[]{Long.toString(itemId)});
            }
            return;
        }
        putBitmap(values, "icon", bitmap);
        db.update("applications", values, WHERE_APP, new String[]{pkg, cls});
    }

    /**
     * Stores the title of the item whose row is itemId (a shortcut), or when itemId is negative of
     * the app pkg/cls, keeping the slot it is cached under.
     */
    public void putTitle(String pkg, String cls, String title, long itemId) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // Unlike saveLabel, this leaves titleCachedVersion as it was.
        if (itemId >= 0) {
            db.update("shortcuts", values, "id = ?", new String[]{Long.toString(itemId)});
        } else {
            db.update("applications", values, WHERE_APP, new String[]{pkg, cls});
        }
    }

    /**
     * The stored icon of a shortcut; null when there is none.
     */
    public Bitmap getItemIcon(long id) {
        byte[] bytes = queryBlob("shortcuts", "icon", id);
        return bytes == null ? null : BitmapUtils.decodeBytes(bytes);
    }

    /**
     * The intent a shortcut starts; null when there is none.
     */
    public Intent getItemIntent(long id) {
        Cursor c = db.query("shortcuts", new String[]{"intent"}, "id = ?",
                new String[]{Long.toString(id)}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // The text is read in the form createShortcut wrote with toUri(0); a malformed one
            // gives null.
            return Intent.parseUri(c.getString(0), 0);
        } catch (URISyntaxException e) {
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * The cached bitmap of a folder; null when there is none.
     */
    public Bitmap getFolderIcon(long id) {
        byte[] bytes = queryBlob("folders", "cachedContent", id);
        return bytes == null ? null : BitmapUtils.decodeBytes(bytes);
    }

    /**
     * Drops every cached app and folder icon, so that they are made again (shortcut icons are the
     * shortcuts' own and stay).
     */
    public void clear() {
        ContentValues apps = new ContentValues();
        apps.putNull("icon");
        // -1 matches what putWithVersion stores when there is no icon.
        apps.put("iconCachedVersion", Integer.valueOf(-1));
        db.update("applications", apps, null, null);
        ContentValues folders = new ContentValues();
        folders.putNull("cachedContent");
        db.update("folders", folders, null, null);
    }

    /**
     * Makes the running launcher load the bitmap of each of its icons again.
     */
    public void reload() {
        // With no running launcher, or none set yet, there is nothing to reload.
        Application application = Application.getInstance();
        LauncherController controller = application == null ? null : application.getLauncher();
        if (controller != null) {
            // true is passed through to forEachIcon as it stands; IconReloadFilter gets this cache
            // and the controller's icon factory.
            controller.forEachIcon(true, new IconReloadFilter(this, controller.getIconFactory()));
        }
    }

    private byte[] queryBlob(String table, String column, long id) {
        Cursor c = db.query(table, new String[]{column}, "id = ?",
                new String[]{Long.toString(id)}, null, null, null);
        try {
            // The result is null both when no row has this id and when its column is null.
            return c.moveToFirst() ? c.getBlob(0) : null;
        } finally {
            c.close();
        }
    }

    private static void putBitmap(ContentValues values, String column, Bitmap bitmap) {
        // A null bitmap becomes SQL null rather than empty bytes, which the is not null tests in
        // lookup and hasLogo rely on.
        if (bitmap == null) {
            values.putNull(column);
        } else {
            values.put(column, BitmapUtils.compressToPng(bitmap));
        }
    }

    // Shortcuts

    /**
     * Stores a new shortcut (title, intent, icon as PNG) without a position and returns its icon.
     */
    public AppItem createShortcut(String title, Intent intent, Bitmap icon) {
        // The icon is compressed once; the same bytes go into the row and onto the item.
        byte[] bytes = BitmapUtils.compressToPng(icon);
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("icon", bytes);
        // The intent is stored as URI text with flags 0, the form getItemIntent parses back.
        values.put("intent", intent.toUri(0));
        // The new row id becomes the item's itemId, which every later shortcut update and delete
        // uses. No location is written, so the caller saves one with savePosition.
        long id = db.insert("shortcuts", null, values);
        AppItem item = new AppItem();
        item.itemId = id;
        item.label = title;
        item.intent = intent;
        item.setIcon(icon);
        item.setIconBytes(bytes);
        return item;
    }

    // Folders

    /**
     * Stores a new folder without a position and returns its icon.
     */
    public FolderIcon createFolder(LauncherController controller, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // As in createShortcut, the row id becomes itemId, and savePosition must follow to place
        // the folder.
        long id = db.insert("folders", null, values);
        return new FolderIcon(controller, id, title);
    }

    public void renameFolder(FolderIcon folder, String name) {
        ContentValues values = new ContentValues();
        values.put("title", name);
        db.update("folders", values, "id = ?", new String[]{Long.toString(folder.itemId)});
    }

    /**
     * Deletes the row of an icon: a folder's (items still naming it are placed anew at the next
     * load), a shortcut's, or an app's (the app is placed as a new one at the next load).
     */
    public void delete(AppIcon icon) {
        if (icon instanceof FolderIcon) {
            db.delete("folders", "id = ?", new String[]{Long.toString(icon.itemId)});
        } else if (icon instanceof AppItem) {
            db.delete("shortcuts", "id = ?", new String[]{Long.toString(icon.itemId)});
        } else {
            // The row is deleted outright, unlike with removePackage, so findSlot no longer finds
            // the app.
            db.delete("applications", WHERE_APP,
                    new String[]{icon.getPackageName(), icon.getClassName()});
        }
    }

    // Roles

    /**
     * Saves that the app pkg/cls holds role index, in place of any other app.
     */
    public void setSpecial(String pkg, String cls, int index) {
        ContentValues values = new ContentValues();
        // The role is stored as text. clearSpecial and queryRoles use the same text form, so role
        // 3 is matched as "3".
        values.put("type", Integer.toString(index));
        values.put("package", pkg);
        values.put("activity", cls);
        // With CONFLICT_REPLACE, a clash on a unique key replaces the old row instead of failing.
        db.insertWithOnConflict("appTypes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Saves that no app holds role index.
     */
    public void clearSpecial(int index) {
        db.delete("appTypes", "type = ?", new String[]{Integer.toString(index)});
    }

    // Logo

    public boolean hasLogo() {
        // A logo row whose value is null, as setLogo(null) leaves, counts as no logo.
        Cursor c = db.query("preferences", new String[]{"key"}, "key = ? and value is not null",
                new String[]{KEY_LOGO}, null, null, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * The launcher's logo; null when none is set.
     */
    public Bitmap getLogo() {
        Cursor c = db.query("preferences", new String[]{"value"}, "key = ?",
                new String[]{KEY_LOGO}, null, null, null);
        try {
            if (!c.moveToFirst() || c.isNull(0)) {
                return null;
            }
            return BitmapUtils.decodeBytes(c.getBlob(0));
        } finally {
            c.close();
        }
    }

    public void setLogo(Bitmap logo) {
        ContentValues values = new ContentValues();
        values.put("key", KEY_LOGO);
        putBitmap(values, "value", logo);
        // Replacing on conflict keeps a single logo row. A null logo keeps the row with a null
        // value, while removeLogo deletes it.
        db.insertWithOnConflict("preferences", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeLogo() {
        db.delete("preferences", "key = ?", new String[]{KEY_LOGO});
    }
}
