package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Playlists;

import com.cydalin.mobilego.daemon.target.PlaylistItem;

import java.io.File;
import java.util.ArrayList;

class EmotionPlaylistMembers extends PlaylistMembers {

    /**
     * The same Uri serves every playlist; rows are told apart only by their playlist_id column.
     */
    private final String itemUri = "content://EmotionMedia/playlistitem";

    private StorageVolumeInfo internalVolume;
    private StorageVolumeInfo externalVolume;

    public EmotionPlaylistMembers(PlaylistProvider owner) {
        super(owner);
        // getExternalStorageDirectory is treated as the internal volume, and the second volume is
        // whatever ExternalStorageLocator derives from it.
        File internal = Environment.getExternalStorageDirectory();
        internalVolume = new StorageVolumeInfo(this, internal);
        externalVolume = new StorageVolumeInfo(this, new ExternalStorageLocator().locate(internal));
    }

    // lazily opens a cursor over all external audio files
    private Cursor getAudioCursor() {
        // queryFailed stops a failed query from being retried on every lookup until closeCursor
        // resets it.
        if (!queryFailed && cursor == null) {
            String projection[] = new String[]{"_id", "_data", "title"};
            cursor = owner.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, Audio.Media._ID);
            queryFailed = (cursor == null);
        }
        return cursor;
    }

    private Long findAudioId(String path) {
        Cursor c = getAudioCursor();
        // Each call rescans from the first row, so one lookup costs one pass over all external
        // audio rows.
        if (c != null && c.moveToFirst()) {
            do {
                String path2 = c.getString(1);
                // The match ignores case, so /mnt/sdcard/A.mp3 finds a row stored as
                // /mnt/sdcard/a.mp3; with rows sorted by _id, the lowest matching id wins.
                if (path.equalsIgnoreCase(path2)) {
                    return c.getLong(0);
                }
            } while (c.moveToNext());
        }
        return null;
    }

    private PlaylistTrackInfo findAudioInfo(long id) {
        Cursor c = getAudioCursor();
        if (c != null && c.moveToFirst()) {
            do {
                long id2 = c.getLong(0);
                if (id == id2) {
                    PlaylistTrackInfo result = new PlaylistTrackInfo(this);
                    result.path = c.getString(1);
                    result.title = c.getString(2);
                    return result;
                }
            } while (c.moveToNext());
        }
        return null;
    }

    @Override
    public Uri getContentUri(long playlistId) {
        return Uri.parse(itemUri);
    }

    @Override
    public void fillValues(long playlistId, PlaylistItem change, ContentValues values) {
        // Cleared first so that a non-numeric audioId or an id with no audio row leaves values
        // empty, which makes insertMember and updateMember write nothing.
        values.clear();
        try {
            long id = Long.parseLong(change.audioId);
            PlaylistTrackInfo fi = findAudioInfo(id);
            if (fi != null && fi.path != null) {
                values.put("playlist_id", playlistId);
                values.put(Playlists.Members.DATA, fi.path);
                values.put(Audio.Media.TITLE, fi.title);

                // Only the track path is lowercased before the prefix tests; a path under neither
                // root gets a FAT volume id in hex, so 6699 becomes "1a2b" and -1 becomes
                // "ffffffff".
                String path = fi.path.toLowerCase();
                String volume_id = "";
                if (path.startsWith(internalVolume.volumePath)) {
                    volume_id = internalVolume.volumeId;
                } else if (path.startsWith(externalVolume.volumePath)) {
                    volume_id = externalVolume.volumeId;
                } else {
                    volume_id = Integer.toHexString(StorageVolumeInfo.getFatVolumeId(fi.path));
                }

                values.put("volume_id", volume_id);
            }
        } catch (NumberFormatException ex) {
        }
    }

    @Override
    public ArrayList queryMembers(long playlistId) {
        ArrayList<PlaylistItem> list = new ArrayList<PlaylistItem>();
        Uri playlistUri = getContentUri(playlistId);
        String projection[] = new String[]{"_id", "_data"};
        // The playlist_id filter is needed because getContentUri returns one shared table for all
        // playlists.
        String selection = "playlist_id = " + playlistId;
        Cursor c = owner.contentResolver.query(playlistUri, projection,
                selection, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    PlaylistItem mc = new PlaylistItem();
                    mc.setValue(c.getString(0));
                    String dataPath = c.getString(1);
                    // Rows with a null path, or a path that matches no external audio file, are
                    // left out of the list, and playOrder is never filled for this table.
                    if (dataPath != null) {
                        Long id = findAudioId(dataPath);
                        if (id != null) {
                            mc.audioId = String.valueOf(id);
                            list.add(mc);
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        return list;
    }
}
