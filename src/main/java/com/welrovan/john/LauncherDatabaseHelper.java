/*
 * Creates and upgrades the launcher's SQLite database, named iLauncher at schema version 8, with
 * applications, folders, shortcuts, app types and preferences tables. onUpgrade runs steps chosen
 * by the old version, then drops all five tables and calls onCreate, so every upgrade ends with
 * newly created, empty tables. isCreated reports whether onCreate ran on this instance.
 */
package com.welrovan.john;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class LauncherDatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Set only in onCreate, which onUpgrade also ends with, so it is true after a fresh create or
	 * an upgrade and false until then.
	 */
	private boolean created = false;
	
	public LauncherDatabaseHelper(Context context)
	{
		super(context, "iLauncher", null, 8);
	}
	
	public boolean isCreated()
	{
		return created;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		created = true;
		createApplicationsTable(db);
		
		db.execSQL("create table folders (" + 
			"id integer primary key autoincrement not null, " +
			"title varchar not null, " +
			"location int default -1," +
			"cachedContent blob default null)");
		
		db.execSQL("create table shortcuts (" +
			"id integer primary key autoincrement not null, " +
			"title varchar not null, " +
			"location int default -1, " +
			"icon blob not null, " +
			"intent blob not null, " +
			"folder int default -1)");
		
		createAppTypesTable(db);
		createPreferencesTable(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
		// each step falls through to the later ones; afterwards all tables are rebuilt
		switch (oldVersion)
		{
		// Starting from the matching case, every statement below runs in order down to the break;
		// an oldVersion outside 1 to 7 skips the switch and goes straight to the drops.
		case 1:
			db.execSQL("create table shortcuts (" +
				"id integer primary key autoincrement not null, " +
				"title varchar not null, " +
				"location int default -1, " +
				"icon blob not null, " +
				"intent blob not null, " +
				"folder int default -1)");
		case 2:
		case 3:
			db.execSQL("alter table applications add column iconCachedVersion int default -1");
			db.execSQL("alter table applications add column titleCachedVersion int default -1");
		case 4:
			createAppTypesTable(db);
			createPreferencesTable(db);
		case 5:
			db.execSQL("alter table folders add column cachedContent blob default null");
		case 6:
		case 7:
			// These backups run against the old tables here, before the drops below remove them.
			IconCache.backupLayout(db);
			IconCache.backupSettings(db);
			break;
		}
		
    	db.execSQL("drop table if exists applications");
    	db.execSQL("drop table if exists folders");
    	db.execSQL("drop table if exists shortcuts");
    	db.execSQL("drop table if exists appTypes");
    	db.execSQL("drop table if exists preferences");
    	
        onCreate(db);
    }
	
	private void createApplicationsTable(SQLiteDatabase db)
	{
		// Rows are keyed by package plus activity, so each activity component has at most one row;
		// the cached-version columns start at -1.
		db.execSQL("create table applications (" + 
			"package varchar not null, " +
			"activity varchar not null, " +
			"location int not null, " +
			"icon blob default null, " +
			"folder int default -1, " +
			"title varchar default null, " +
			"dead int default 0," +
			"iconCachedVersion int default -1," +
			"titleCachedVersion int default -1," +
			"primary key (package, activity)" + 
		");");
	}
	
	private void createAppTypesTable(SQLiteDatabase db)
	{
		db.execSQL("create table appTypes(" +
			"type varchar primary key not null," +
			"package varchar not null," +
			"activity varchar not null" +
		")");
	}
	
	private void createPreferencesTable(SQLiteDatabase db)
	{
		db.execSQL("create table preferences(" +
			"key varchar primary key not null," +
			"value blob default null" +
		")");
	}
}
