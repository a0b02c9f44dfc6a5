/*
 * Records paths of received files in file_received_data, one row per path. One lazily made
 * instance holds an AppDbHelper. Adding checks for the path first so duplicates are skipped, and
 * each call opens and closes its own database handle.
 */
package com.cydalin.mobilego.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cydalin.mobilego.daemon.target.android.ThumbnailCreator;

public class ReceivedFileDb {
	
	private Context context;
	private AppDbHelper dbHelper;
	ThumbnailCreator thumbnailCreator;
	private ReceivedFileDb(){
		
	}
	private ReceivedFileDb(Context context){
		this.context = context;
		this.dbHelper = new AppDbHelper(context);
		thumbnailCreator = new ThumbnailCreator(context);
	}
	
	private static ReceivedFileDb instance;
	
	public static ReceivedFileDb getInstance(Context context){
		if(instance == null){
			instance = new ReceivedFileDb(context);
		}
		return instance;
	}
	
	/**
	 * Returns true when the path already exists or the insert call completes, and false only when
	 * an SQLException is thrown. New rows start with isclick 0.
	 */
	public boolean addReceivedFile(String path){
		SQLiteDatabase db = null;
		try {
			if(hasReceivedFile(path)){
				return true;
			}
			ContentValues values = new ContentValues();
			values.put("path", path);
			values.put("isclick", 0);
			db = dbHelper.getWritableDatabase();
			db.insert("file_received_data", null, values);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(db != null) db.close();
		}
		return false;
	}
	
	/**
	 * Any query error is printed and reported as absent, so addReceivedFile would then try to
	 * insert.
	 */
	public synchronized boolean hasReceivedFile(String path){
		boolean ret = false;
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = String.format("select * from %s where path=?", "file_received_data");
			cur = db.rawQuery(sql, new String[]{path});
			int count = cur.getCount();
			if(count > 0){
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cur != null) cur.close();
			if(db != null) db.close();
		}
		return ret;
	}

}
