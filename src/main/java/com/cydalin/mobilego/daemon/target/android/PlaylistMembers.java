/*
 * Reads and writes the members of one playlist for PlaylistProvider, with subclasses overriding
 * getContentUri and fillValues to change the table and columns. insertMember and updateMember are
 * final: they call fillValues and write only when it produced values, so an empty ContentValues
 * means the member is skipped. cursor and queryFailed hold the subclasses' cached audio lookup and
 * are reset by closeCursor, which the provider calls after each batch of member calls.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;

import com.cydalin.mobilego.daemon.target.ChangeType;
import com.cydalin.mobilego.daemon.target.PlaylistItem;

import java.util.ArrayList;

class PlaylistMembers {
    final PlaylistProvider owner;
    /**
     * Filled lazily by subclasses and left open across member calls until closeCursor.
     */
    protected Cursor cursor;
    protected boolean queryFailed;


    PlaylistMembers(PlaylistProvider owner) {
        this.owner = owner;
    }

    int deleteMember(long playlistId, PlaylistItem change) {
        if (change.getValue() != null) {
            Uri uri = getContentUri(playlistId);
            // The member row is addressed by its own _id, held in the item's value, not by the
            // audio id.
            String where = Audio.Playlists.Members._ID + "=" + change.getValueAsLong();
            return owner.contentResolver.delete(uri, where, null);
        }
        return 0;
    }

    void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        // Resetting the flag lets the next batch try the audio query again.
        queryFailed = false;
    }

    final int insertMember(long playlistId, PlaylistItem change,
                           ContentValues values) {
        fillValues(playlistId, change, values);
        if (values.size() > 0) {
            Uri uri = getContentUri(playlistId);
            Uri puri = owner.contentResolver.insert(uri, values);
            if (puri != null) {
                // The new row id becomes the item's value and the item is marked as an insert, so
                // later updates and deletes can address the row.
                change.setValue(ContentUris.parseId(puri));
                change.operation = ChangeType.insert;
                return 1;
            }
        }
        return 0;
    }

    final int updateMember(long playlistId, PlaylistItem change,
                           ContentValues values) {
        if (change.getValue() != null) {
            fillValues(playlistId, change, values);
            if (values.size() > 0) {
                Uri uri = getContentUri(playlistId);
                String where = Audio.Playlists.Members._ID + "=" + change.getValueAsLong();
                // Returns the provider's count of matched rows; 0 is returned without a call when
                // the value is null or fillValues left values empty.
                return owner.contentResolver.update(uri, values, where, null);
            }
        }
        return 0;
    }

    public Uri getContentUri(long playlistId) {
        // The standard media store members table for this playlist on the external volume.
        return Audio.Playlists.Members.getContentUri("external", playlistId);
    }

    public void fillValues(long playlistId, PlaylistItem change, ContentValues values) {
        values.clear();
        try {
            long audioId = Long.parseLong(change.audioId);
            values.put(Audio.Playlists.Members.AUDIO_ID, audioId);
            CalendarProviderBase.putValue(values, Audio.Playlists.Members.PLAY_ORDER, change.playOrder);
        } catch (NumberFormatException ex) {
            // ignore it
        }
    }

    public ArrayList queryMembers(long playlistId) {
        ArrayList<PlaylistItem> list = new ArrayList<PlaylistItem>();
        Uri playlistUri = this.getContentUri(playlistId);
        // owner.memberProjection fixes the column order read below: 0 is _id, 1 audio_id and 2
        // play_order.
        Cursor c = owner.contentResolver.query(playlistUri, owner.memberProjection, null, null,
                Audio.Playlists.Members.DEFAULT_SORT_ORDER);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    PlaylistItem mc = new PlaylistItem();
                    mc.setValue(c.getString(0));
                    mc.audioId = c.getString(1);
                    mc.playOrder = c.getString(2);
                    list.add(mc);
                } while (c.moveToNext());
            }
            c.close();
        }
        return list;
    }
}
