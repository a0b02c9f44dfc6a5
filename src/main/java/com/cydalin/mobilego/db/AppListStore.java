/*
 * Stores package names in one SQLite table per list type and reads them back, pruning entries for
 * apps that are no longer installed. A type code picks the table through getTableName.
 * getInstalledApps checks each stored name with AppInstallChecker and deletes missing ones through
 * removeApp. Each call opens its database handle from AppDbHelper and closes it. getInstance keeps
 * one lazily built instance.
 */
package com.cydalin.mobilego.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.process.logic.AppInstallChecker;

import java.util.ArrayList;
import java.util.List;

public class AppListStore {
	
	/**
	 * Type codes passed to getTableName, removeApp and getInstalledApps. The game list is 0, not
	 * in the table declaration order.
	 */
	static public int whiteListType = 1;
	static public int gameType = 0;
	static public int blackListType = 2;
	static public int userType = 3;
	static public int advancedType = 4;
	
	private static String pnColumn = "pn";
	private static String appNameColumn = "app_name";
	private static String appSizeColumn = "app_size";
	private static String isSystemColumn = "is_system";
	private static String typeColumn = "type";
	
	private static String whiteListTable = "app_white_list";
	private static String gameTable = "app_game";
	private static String blackListTable = "app_black_list";
	private static String userTable = "app_user";
	private static String advancedTable = "app_advanced";
	
	private Context context;
	private AppDbHelper dbHelper;
	private AppInstallChecker installChecker;
	
	static private AppListStore instance;
	
	
	
	public AppListStore(Context context)
	{
		this.context = context;
		installChecker = AppInstallChecker.getInstance(context);
		dbHelper = new AppDbHelper(context);
		
	}
	
	/**
	 * Lazily creates one shared instance, so only the first call's context is kept.
	 */
	public static AppListStore getInstance(Context context)
	{
		if(instance==null)
		{
			instance = new AppListStore(context);
		}
		return instance;
	}
	
	/**
	 * Type 0 maps to the game table, 1 to the white list, 2 to the black list, 3 to user and 4 to
	 * advanced. Any other code gives null. gameType is also 0, so it maps to the game table.
	 */
	public String getTableName(int type)
	{	
		if(type == 0){
			return gameTable;
		}else if(type == 1){
			return whiteListTable;
		}else if(type == 2){
			return blackListTable;
		}else if(type == 3){
			return userTable;
		}else if(type == 4){
			return advancedTable;
		}
		return null;
	}
	
	/**
	 * Deletes every row with this package name from the type's table and returns false only on
	 * SQLException. The table name is formatted into the SQL, so an unknown type puts the text
	 * null where the table name goes.
	 */
	public boolean removeApp(String pn, int type)
	{
		try {
			SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
			String table = getTableName(type);
			String sql = String.format("delete from %s where pn=?",table);
			dbWrite.execSQL(sql, new Object[]{pn});
			dbWrite.close();
		
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		
		
	}

	
	// Returns the stored packages that are still installed; entries of removed apps are deleted.
	public List getInstalledApps(int type){
		List appList = new ArrayList();
		SQLiteDatabase db = null;
		Cursor cur = null;
		String pName = null;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = String.format("select pn from %s",getTableName(type));
			cur = db.rawQuery(sql, null);
			// Rows for missing apps are deleted while this cursor is still open. Any exception
			// ends the scan, and the names gathered so far are returned.
			while(cur.moveToNext())
			{
				pName = cur.getString(cur.getColumnIndex(pnColumn));
				Logger.debug("是否已安装--->"+installChecker.isInstalled(pName));
				if(installChecker.isInstalled(pName))
				{
					appList.add(pName);
				}else{
					removeApp(pName, type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cur!=null){
				cur.close();
			}
			if(db!=null){
				db.close();
			}
		}
		
		return appList;
	}
}
