/*
 * Opens appinfo.db at version 4, which holds six tables: five app lists that share one column
 * layout, plus file_received_data. A new database runs onCreate, and an older one runs onUpgrade.
 */
package com.cydalin.mobilego.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDbHelper extends SQLiteOpenHelper{
	private final static String DATABASE_NAME = "appinfo.db";
	private final static int DATABASE_VERSION = 4;
	public AppDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes these statements harmless when a table is already present, so
		// onUpgrade can call onCreate again.
		db.execSQL("CREATE TABLE IF NOT EXISTS app_white_list (_id integer primary key autoincrement, pn text, app_name text, app_size INTEGER, is_system INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS app_game (_id integer primary key autoincrement, pn text, app_name text, app_size INTEGER,is_system INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS app_black_list (_id integer primary key autoincrement, pn text, app_name text, app_size INTEGER,is_system INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS app_user (_id integer primary key autoincrement, pn text, app_name text, app_size INTEGER,is_system INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS app_advanced (_id integer primary key autoincrement, pn text, app_name text, app_size INTEGER,is_system INTEGER)");
		// ReceivedFileDb inserts rows here with isclick set to 0.
		db.execSQL("CREATE TABLE IF NOT EXISTS file_received_data (_id integer primary key autoincrement, path text,isclick INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Old versions 0 to 2 drop and recreate every table, which loses stored rows. Version 3
		// only adds file_received_data and keeps the app lists. Any other old version changes
		// nothing. Cases share one path by falling through, so the order of labels matters.
		switch (oldVersion) {
            case 0:
            case 1:
            case 2:
                db.execSQL("DROP TABLE IF EXISTS app_white_list");
                db.execSQL("DROP TABLE IF EXISTS app_game");
                db.execSQL("DROP TABLE IF EXISTS app_black_list");
                db.execSQL("DROP TABLE IF EXISTS app_user");
                db.execSQL("DROP TABLE IF EXISTS app_advanced");
                db.execSQL("DROP TABLE IF EXISTS file_received_data");
                onCreate(db);
                break;
            case 3:
            	db.execSQL("CREATE TABLE IF NOT EXISTS file_received_data (_id integer primary key autoincrement, path text,isclick INTEGER)");
            	break;
        }
	}
	
}
