/*
 * Base class for media store libraries. A subclass supplies the content URI, an optional
 * selection, getAllItems and deleteRelated, and this class builds on them to rename or move a
 * media file and rewrite its row, delete one or all items with their files, and total counts and
 * sizes. update follows a fixed order: it looks up the current path from the row, changes the file
 * on disk, then updates the row. On Huawei and Samsung devices it also rewrites vendor playlist
 * tables that store the path. Failures to create a directory or rename a file escape through
 * sneakyThrow as undeclared checked exceptions.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.target.MediaRecord;
import com.cydalin.mobilego.daemon.target.MediaLibrary;
import com.cydalin.mobilego.daemon.target.AppStats;
import com.cydalin.mobilego.daemon.target.AudioItem;
import com.cydalin.mobilego.daemon.target.ImageItem;
import com.cydalin.mobilego.daemon.target.VideoItem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public abstract class MediaItemManager extends CalendarProviderBase implements MediaLibrary {
    protected MediaItemManager(Context context) {
        super(context);
    }

    /**
     * Reads the _data column of the first row at uri. Returns null when the cursor is null, has no
     * rows, or holds a null path.
     */
    private String getDataPath(Uri uri) {
        String path = null;
        Cursor cursor = contentResolver.query(uri, new String[]{"_data"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        if (path != null) {
            return path;
        }
        return null;
    }

    public abstract Uri getContentUri();

    @Override
    public int update(MediaRecord item) {
        Logger.debug("MediaItemManager:update");
        // getId() is only checked for null; the row actually addressed is the one at getRowId().
        if (item.getId() == null) {
            Logger.error("MediaItemManager:update, item id is null");
            return 0;
        }
        Uri fileUri = ContentUris.withAppendedId(getContentUri(), item.getRowId());
        Logger.debug("MediaItemManager:update, file Uri:" + fileUri.toString());
        String oldPath = getDataPath(fileUri);
        // Without a known path the update stops here and returns 0, before anything on disk or in
        // the store changes.
        if (oldPath == null) {
            Logger.error("MediaItemManager:update, old path is null");
            return 0;
        }
        File file = new File(oldPath);
        if (file.exists()) {
            Logger.debug("MediaItemManager:update, path:" + item.path);
            Logger.debug("MediaItemManager:update, title:" + item.title);
            Logger.debug("MediaItemManager:update, size:" + item.sizeText);

            int nChanged = 0;
            boolean isPhysicallyChanged = false;
            File newFile = null;
            // Rename in place: the title is the new name. For example, an old path of
            // "/sdcard/Music/a.mp3" with title "Song" becomes "Song.mp3", and item.path becomes
            // "/sdcard/Music/Song.mp3".
            if (item.path == null || item.path.equals(oldPath)) {
                if (item.title != null) {
                    String newName = item.title;
                    String oldName = file.getName();
                    Logger.debug("MediaItemManager::update, new name: " + newName);
                    Logger.debug("MediaItemManager::update, old path: " + oldPath);
                    FileRenamer fileRenamer = new FileRenamer();
                    fileRenamer.rename(oldPath, newName);
                    int pos = oldName.lastIndexOf('.');
                    // The old extension, from its last dot, is appended. A name whose only dot is
                    // its first char, such as ".nomedia", gets no extension.
                    if (pos > 0) newName += oldName.substring(pos, oldName.length());
                    if (!oldName.equals(newName)) {
                        item.path = file.getParent() + File.separator + newName;
                        newFile = new File(item.path);
                    }
                    item.title = newName;
                }
            } else {
                // Move: the new path decides the file name, and the title follows it. Missing
                // parent directories are created first.
                newFile = new File(item.path);
                item.title = newFile.getName();
                File parentDir = newFile.getParentFile();
                if (!parentDir.exists()) {
                    boolean isOK = parentDir.mkdirs();
                    if (!isOK) {
                        throw sneakyThrow(new Exception("create dir is fail"));
                    }
                }
            }

            // The compare ignores letter case, so a new path that differs from the old one only in
            // case is treated as unchanged. The file is not renamed and _data is not rewritten.
            if (item.path != null && !item.path.equalsIgnoreCase(oldPath)) isPhysicallyChanged = true;
            if (newFile != null && isPhysicallyChanged) {
                Logger.debug("MediaItemManager::update, rename");
                boolean isOK = file.renameTo(newFile);
                if (!isOK) {
                    throw sneakyThrow(new Exception("rename file is fail"));
                }
            }

            if (item.title != null) {
                String title = item.title;
                int pos = title.lastIndexOf('.');
                // The title column stores the name without its extension, for example "Song",
                // while DISPLAY_NAME keeps "Song.mp3".
                if (pos > 0) title = title.substring(0, pos);
                ContentValues values = new ContentValues();
                values.put("title", title);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, item.title);
                if (isPhysicallyChanged) values.put(MediaStore.MediaColumns.DATA, item.path);
                if (item instanceof AudioItem) {
                    AudioItem audioItem = (AudioItem) item;
                    if (audioItem.album != null) values.put("album", audioItem.album);
                    if (audioItem.artist != null) values.put("artist", audioItem.artist);
                    // HUAWEI keeps its own playlist items that reference the file path
                    try {
                        // Huawei playlist rows that hold the old path are repointed, and their
                        // count is added to the result. Any failure here is ignored, so the main
                        // row update still runs.
                        if (isPhysicallyChanged && "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
                            Uri audioPlaylistUri = Uri.parse("content://EmotionMedia/playlistitem");
                            ContentValues innerValues = new ContentValues();
                            innerValues.put("title", title);
                            innerValues.put(MediaStore.MediaColumns.DATA, item.path);
                            String whereClause = MediaStore.MediaColumns.DATA + "=?";
                            String[] whereArgs = new String[]{oldPath};
                            nChanged += contentResolver.update(audioPlaylistUri, innerValues, whereClause, whereArgs);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    if (newFile != null) {
                        String oldDir = file.getParent();
                        String newDir = newFile.getParent();
                        if (!newDir.equals(oldDir)) {
                            // For images and videos moved to another folder, bucket_id becomes the
                            // hashCode of the lowercased new directory path, and
                            // bucket_display_name becomes the folder name.
                            int bucketId = newDir.toLowerCase().hashCode();
                            String bucketDisplayName = newFile.getParentFile().getName();
                            if (item instanceof ImageItem || item instanceof VideoItem) {
                                values.put("bucket_id", bucketId);
                                values.put("bucket_display_name", bucketDisplayName);
                            }
                        }
                    }
                }
                nChanged += contentResolver.update(fileUri, values, null, null);

                // Samsung: point playlist members at the new path
                try {
                    // On Samsung devices, the moved row's _data_hashcode is read, then every
                    // playlist's members whose audio_data equals the old path get the new path and
                    // hash. These updates are not counted in the result.
                    if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
                        String where = MediaStore.Audio.Media.DATA + "=?";
                        Cursor cursor = contentResolver.query(fileUri, new String[]{"_data_hashcode"}, where, new String[]{item.path}, null);

                        String hashcode = null;
                        if (cursor != null && cursor.moveToFirst()) hashcode = cursor.getString(0);
                        cursor.close();
                        Uri playlistUri = Uri.parse("content://media/external/audio/music_playlists");
                        Cursor cursor1 = contentResolver.query(playlistUri, new String[]{MediaStore.MediaColumns._ID}, null, null, null);
                        if (cursor1 != null && cursor1.moveToFirst()) {
                            do {
                                long id = cursor1.getLong(0);
                                Uri playlistMemberUri = Uri.parse(String.format("content://media/external/audio/music_playlists/%d/members", id));
                                ContentValues innerValues = new ContentValues();
                                innerValues.put("audio_data", item.path);
                                innerValues.put("audio_data_hashcode", hashcode);
                                String where1 = "audio_data = ?";
                                contentResolver.update(playlistMemberUri, innerValues, where1, new String[]{oldPath});
                            } while (cursor1.moveToNext());
                            cursor1.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The result is the main row update plus any Huawei playlist rows. It is 0 when
            // item.title is null, because no store update runs then.
            return nChanged;
        } else {
            Logger.error("MediaItemManager:update, old file does Not exist");
            return 0;
        }
    }

    /**
     * Returns epoch milliseconds for value in the given SimpleDateFormat pattern, or 0 when it
     * does not parse.
     */
    public long parseTime(String value, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            return sdf.parse(value).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * null selects every row of the content URI; subclasses narrow it.
     */
    public String getSelection() {
        return null;
    }

    @Override
    public AppStats getStatistics() {
        AppStats ret = new AppStats();
        Uri uri = getContentUri();
        String selection = getSelection();
        // One aggregate row gives the total _size and the row count under the subclass selection.
        Cursor cursor = contentResolver.query(uri, new String[]{"sum(_size) as total", "COUNT(*)"}, selection, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            ret.totalSize = cursor.getLong(0);
            ret.count = cursor.getInt(1);
            cursor.close();

            StorageInfoProvider sip = new StorageInfoProvider(context);
            String select = "";
            // Per-storage sizes match only the _data prefix, with LIKE "path%", and do not apply
            // getSelection().
            if (sip.getStorageInfo().primaryPath != null) {
                select = "_data like ?";
                cursor = contentResolver.query(uri, new String[]{"sum(_size) as total"}, select,
                        new String[]{sip.getStorageInfo().primaryPath + "%"}, null);
                cursor.moveToFirst();
                ret.primarySize = cursor.getLong(0);
                cursor.close();
            }

            if (sip.getStorageInfo().secondaryPath != null) {
                select = "_data like ?";
                cursor = contentResolver.query(uri, new String[]{"sum(_size) as total"}, select,
                        new String[]{sip.getStorageInfo().secondaryPath + "%"}, null);
                cursor.moveToFirst();
                ret.secondarySize = cursor.getLong(0);
                cursor.close();
            }

            Log.e("Audio", String.valueOf(ret.count));
        }

        return ret;
    }

    /**
     * toSeconds: a value of more than 10 digits, such as 1400000000000, becomes 1400000000; a
     * 10-digit value is returned as is. On the one model named here, every value is divided by
     * 1000.
     */
    protected String toSeconds(long time) {
        // Values longer than 10 digits are taken as milliseconds
        String curtimeStr = String.valueOf(time);
        int timeLength = curtimeStr.length();
        if (timeLength > 10 || Build.MODEL.equalsIgnoreCase("HTC Sensation Z710e"))
        {
            return String.valueOf(time / 1000L);
        }
        return String.valueOf(time);
    }

    public String getBaseName(String path) {
        // Takes the text between the last "/" and the last ".". It expects a dot after the last
        // slash, because otherwise the end index is -1 or before the start.
        return path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
    }

    protected abstract int deleteRelated(MediaRecord item);

    @Override
    public int delete(MediaRecord item) {
        int ret = 0;
        if (item.getId() != null) {
            Uri uri = ContentUris.withAppendedId(getContentUri(), item.getRowId());
            // A missing path is filled in from the row before anything is deleted, so item.path is
            // changed as a side effect.
            if (item.path == null) {
                item.path = getDataPath(uri);
            }
            if (item.path != null) {

                // The row goes first, and the file is deleted only if at least one row was
                // removed.
                int deleted = contentResolver.delete(uri, null, null);
                try {
                    if (deleted > 0) {
                        File file = new File(item.path);
                        if (file.exists()) {
                            boolean isOK = file.delete();
                            if (!isOK) {
                                return deleted;
                            }
                            // For example, 1 row removed plus the file plus deleteRelated
                            // returning 0 gives 2. If the file cannot be deleted, only the row
                            // count is returned.
                            deleted += 1 + deleteRelated(item);
                        }
                    }
                } catch (Exception e) {
                }
                ret = deleted;
            }
        }

        return ret;
    }

    @Override
    public int deleteAll() {
        // Files are deleted first, while getAllItems can still list their paths, and failures to
        // delete them are ignored.
        MediaRecord[] items = getAllItems();
        if (items != null) {
            for (MediaRecord item : items) {
                if (item.path == null) continue;
                File file = new File(item.path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        Uri uri = getContentUri();
        // No selection is passed, so this deletes every row at the content URI, not only those
        // matching getSelection().
        return contentResolver.delete(uri, null, null);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so a checked exception leaves without a throws
        // clause. The RuntimeException return type lets callers write "throw sneakyThrow(...)" so
        // the compiler treats that branch as ending.
        throw (T) thrown;
    }
}
