/*
 * Stores package-name lists for app categories (game, white list, black list, user, advanced) in
 * SQLite tables, mapping each integer type constant to its table. deleteItem removes one package
 * from a table by a bound pn parameter. getInstalledPackages reads every pn in a table, keeps
 * those AppInstallChecker reports as installed and deletes the rest, so reading a list also prunes
 * it. Each operation opens and closes its own database from AppDbHelper.
 */
package com.cydalin.mobilego.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.db.AppDbHelper;
import com.cydalin.mobilego.process.logic.AppInstallChecker;

import java.util.ArrayList;
import java.util.List;

public class AppListDatabase {
    private AppDbHelper dbHelper;
    private Context context;
    private AppInstallChecker appInstallChecker;

    /**
     * Used only to look up the column index in query results; the SQL strings spell pn directly.
     */
    private static String pnColumn = "pn";
    private static String appNameColumn = "app_name";
    private static String appSizeColumn = "app_size";
    private static String isSystemColumn = "is_system";
    private static String typeColumn = "type";

    private static String whiteListTable = "app_white_list";// 白名单数据库表名
    private static String gameTable = "app_game";// 游戏应用应用数据库表名
    private static String blackListTable = "app_black_list";// 黑名单数据库表名
    private static String userTable = "app_user";//第三方应用数据库表名
    private static String advancedTable = "app_advanced";//高级应用数据库表名

    public static int TYPE_GAME = 0;
    public static int TYPE_WHITE_LIST = 1;
    public static int TYPE_BLACK_LIST = 2;
    public static int TYPE_USER = 3;
    public static int TYPE_ADVANCED = 4;

    private static AppListDatabase instance = null;

    /**
     * The constructor is public, so instances can exist beside the one held by getInstance.
     */
    public AppListDatabase(Context context) {
        this.context = context;
        appInstallChecker = AppInstallChecker.getInstance(this.context);
        dbHelper = new AppDbHelper(context);
    }

    /**
     * Creates the instance on first call and keeps the Context passed then; contexts passed later
     * are ignored.
     */
    public static AppListDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppListDatabase(context);
        }
        return instance;
    }

    /**
     * Maps a TYPE_ constant to its table; for example 2 gives app_black_list. Any value outside 0
     * to 4 returns null.
     */
    public String tableName(int type) {
        String table = null;
        if (type == TYPE_GAME) {
            table = gameTable;
        } else if (type == TYPE_WHITE_LIST) {
            table = whiteListTable;
        } else if (type == TYPE_BLACK_LIST) {
            table = blackListTable;
        } else if (type == TYPE_USER) {
            table = userTable;
        } else if (type == TYPE_ADVANCED) {
            table = advancedTable;
        }
        return table;
    }

    /**
     * 从指定数据库表中删除数据
     *
     * @param pn
     * @param type
     * @return true 删除成功 false 删除失败
     */
    public boolean deleteItem(String pn, int type) {
        boolean result = true;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The table name is formatted into the SQL because placeholders cannot bind
            // identifiers; only the package name is bound.
            String sql = String.format("delete from %s where pn=?", tableName(type));
            db.execSQL(sql, new Object[]{pn});
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
            // Only SQLException makes this false; a statement that runs but matches no row still
            // returns true.
            result = false;
        }
        return result;
    }

    /**
     * 返回指定表中仍已安装的包名，并删除已卸载的条目
     */
    public List getInstalledPackages(int type) {
        List results = new ArrayList<String>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            String sql = String.format("select pn from %s", tableName(type));
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String pn = cursor.getString(cursor.getColumnIndex(pnColumn));

                // isInstalled is called once for the log and again for the decision, so each row
                // is checked twice.
                Logger.info("是否已安装--->" + appInstallChecker.isInstalled(pn));
                if (appInstallChecker.isInstalled(pn)) {
                    results.add(pn);
                } else {
                    // The stale entry is removed while the cursor is still being read, through
                    // deleteItem's own writable database.
                    deleteItem(pn, type);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return results;
    }

}
