package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cydalin.mobilego.daemon.target.Bookmark;
import com.cydalin.mobilego.daemon.target.BookmarkStore;
import com.cydalin.mobilego.daemon.target.DataRecord;

import java.util.ArrayList;

public class BookmarkProvider extends CalendarProviderBase implements BookmarkStore {

    Uri bookmarksUri = Uri.parse("content://browser/bookmarks");

    public BookmarkProvider(Context context) {
        super(context);
    }

    @Override
    public int deleteAll() {
        // Null selection and arguments match every row; the result is the number of rows the
        // provider reports deleted.
        return contentResolver.delete(bookmarksUri, null, null);
    }

    public int insertBookmark(Bookmark bookmark) {
        ContentValues values = new ContentValues();
        values.put("bookmark", bookmark.bookmarkFlag);
        values.put("title", bookmark.title);
        values.put("url", bookmark.url);
        Uri uri = contentResolver.insert(bookmarksUri, values);
        // A null Uri means the provider created no row; the bookmark then keeps its old value and
        // 0 is returned.
        if (uri != null) {
            bookmark.setValue(ContentUris.parseId(uri));
        }
        return uri != null ? 1 : 0;
    }

    @Override
    public int insertRecord(DataRecord record) {
        // The cast throws ClassCastException when the record is not a Bookmark.
        return insertBookmark((Bookmark) record);
    }

    public int insertBookmarks(Bookmark[] bookmarks) {
        return 0;
    }

    @Override
    public int insertRecords(DataRecord[] records) {
        return insertBookmarks((Bookmark[]) records);
    }

    public int updateBookmark(Bookmark bookmark) {
        return 0;
    }

    @Override
    public int updateRecord(DataRecord record) {
        return updateBookmark((Bookmark) record);
    }

    public Bookmark[] queryBookmarks() {
        // This column order fixes the indexes read below: 0 is _id, 1 url, 2 the bookmark flag and
        // 3 title.
        String projection[] = new String[]{"_id", "url", "bookmark", "title"};
        Cursor c = contentResolver.query(bookmarksUri, projection, null, null, null);
        ArrayList<Bookmark> list = new ArrayList<Bookmark>();
        if (c != null) {
            if (c.moveToNext()) {
                do {
                    Bookmark bookmark = new Bookmark();
                    bookmark.setValue(c.getLong(0));
                    bookmark.title = c.getString(3);
                    bookmark.url = c.getString(1);
                    bookmark.bookmarkFlag = c.getInt(2);
                    list.add(bookmark);
                } while (c.moveToNext());
            }
            c.close();
        }
        // A null cursor or no rows gives an empty array, never null.
        return list.toArray(new Bookmark[0]);
    }

    public int deleteBookmark(Bookmark bookmark) {
        return contentResolver.delete(bookmarksUri, "_id=?", new String[]{bookmark.value});
    }

    @Override
    public int deleteRecord(DataRecord record) {
        return deleteBookmark((Bookmark) record);
    }

    @Override
    public DataRecord[] getRecords() {
        return queryBookmarks();
    }
}
