/*
 * Records paths of received files in the file_received_data table, each row inserted with isclick
 * set to 0. add calls exists first and inserts only paths not already stored, so a repeated path
 * changes nothing and still returns true. Both constructors are private, so the only instance
 * comes from getInstance. Each call opens a database from DatabaseHelper and closes it in a
 * finally block.
 */
package com.cydalin.mobilego.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cydalin.mobilego.daemon.target.android.ThumbnailCreator;

public class ReceivedFileDatabase {

    private DatabaseHelper dbHelper;
    private Context context;
    ThumbnailCreator thumbnailCreator;

    private static ReceivedFileDatabase instance = null;

    private ReceivedFileDatabase() {
    }

    private ReceivedFileDatabase(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
        thumbnailCreator = new ThumbnailCreator(context);
    }

    /**
     * Creates the instance on first call and keeps that Context; contexts passed later are
     * ignored.
     */
    public static ReceivedFileDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ReceivedFileDatabase(context);
        }
        return instance;
    }

    /**
     * 添加文件到数据表中
     *
     * @param path
     * @return
     */
    public boolean add(String path) {
        boolean result = true;
        // exists is synchronized but add is not, so the check and the insert run as two separate
        // steps.
        if (!exists(path)) {
            SQLiteDatabase database = null;
            try {
                ContentValues values = new ContentValues();
                values.put("path", path);
                values.put("isclick", 0);
                database = dbHelper.getWritableDatabase();
                database.insert("file_received_data", null, values);
            } catch (SQLException e) {
                e.printStackTrace();
                // result becomes false only when a SQLException reaches this catch.
                result = false;
            } finally {
                if (database != null) {
                    database.close();
                }
            }
        }
        return result;
    }

    /**
     * 查询文件是否存在数据表中
     *
     * @param path
     * @return true 存在 false 不存在
     */
    public synchronized boolean exists(String path) {
        boolean result = false;

        Cursor cursor = null;
        SQLiteDatabase database = null;

        try {
            database = dbHelper.getReadableDatabase();
            String sql = String.format("select * from %s where path=?", "file_received_data");
            cursor = database.rawQuery(sql, new String[]{path});
            result = cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return result;
    }
}
