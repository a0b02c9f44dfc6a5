package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;

import com.cydalin.mobilego.daemon.target.PlaylistItem;

class MediaPlaylistMembers extends PlaylistMembers {
    private final String membersUriFormat = "content://media/external/audio/music_playlists/%d/members";

    MediaPlaylistMembers(PlaylistProvider owner) {
        super(owner);
    }

    // lazily opens a cursor over all external audio files
    private Cursor getAudioCursor() {
        if (!queryFailed && cursor == null) {
            String projection[] = new String[]{"_id", "_data",
                    "_data_hashcode"};
            cursor = owner.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, Audio.Media._ID);
            queryFailed = (cursor == null);
        }
        return cursor;
    }

    /**
     * On a hit, writes audio_data and audio_data_hashcode into values and returns true; on a miss
     * or a null cursor, values is left untouched and false is returned.
     */
    private boolean fillAudioData(ContentValues values, long id) {
        Cursor c = getAudioCursor();
        if (c != null && c.moveToFirst()) {
            do {
                long id2 = c.getLong(0);
                if (id == id2) {
                    String pathName = c.getString(1);
                    String hashCode = c.getString(2);
                    values.put("audio_data", pathName);
                    values.put("audio_data_hashcode", hashCode);
                    return true;
                }
            } while (c.moveToNext());
        }
        return false;
    }

    @Override
    public Uri getContentUri(long playlistId) {
        return Uri.parse(String.format(MediaPlaylistMembers.this.membersUriFormat, playlistId));
    }

    @Override
    public void fillValues(long playlistId, PlaylistItem change, ContentValues values) {
        values.clear();
        try {
            long id = Long.parseLong(change.audioId);
            if (!fillAudioData(values, id)) {
                values.put("audio_id", id);
            }
            // Runs after either audio branch, so play_order is added both with the path columns
            // and with the plain audio_id; a non-numeric audioId skips all of it and leaves values
            // empty.
            CalendarProviderBase.putValue(values, "play_order", change.playOrder);
        } catch (NumberFormatException ex) {
            // ignore it
        }
    }
}
