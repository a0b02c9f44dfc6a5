/*
 * Stores playlists and their members in one of three content providers, chosen when the instance
 * is built by probing the device: a music_playlists table, an EmotionMedia table, or the standard
 * MediaStore playlists. variant drives getPlaylistUri, and members holds the PlaylistMembers
 * helper that writes member rows for that store. Most operations try the chosen store first and,
 * when it throws, lower variant to normal for good and repeat the call on the standard store; the
 * insert, update and query fallbacks also swap members for a plain PlaylistMembers. Member loops
 * use the helper's cached audio cursor and close it when each loop ends.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore.Audio.Playlists;
import android.util.Log;

import com.cydalin.mobilego.daemon.target.ChangeType;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.PlaylistStore;
import com.cydalin.mobilego.daemon.target.PlaylistChange;
import com.cydalin.mobilego.daemon.target.PlaylistItem;

import java.io.File;
import java.util.ArrayList;

public class PlaylistProvider extends CalendarProviderBase implements PlaylistStore {

    /**
     * Set from the probe in the constructor and afterwards only ever lowered to normal.
     */
    private DeviceQuirks variant;

    private final String musicPlaylistUri = "content://media/external/audio/music_playlists";
    private final String emotionPlaylistUri = "content://EmotionMedia/playlist";
    private final String[] playlistProjection = new String[]{"_id", "name"};
    private PlaylistMembers members;

    /**
     * Package-visible so PlaylistMembers.queryMembers can read columns 0 to 2 in this order.
     */
    final String[] memberProjection = new String[]{"_id", "audio_id", "play_order"};

    public PlaylistProvider(Context context) {
        super(context);
        // variant has to be set before the branch below, because the members helper is chosen from
        // it.
        variant = detectVariant();

        if (variant.hasSamsungFlags()) {
            members = new MediaPlaylistMembers(this);
        } else if (variant.isHuaweiIdeos()) {
            members = new EmotionPlaylistMembers(this);
        } else {
            members = new PlaylistMembers(this);
        }
    }

    /**
     * Decides from Build.MANUFACTURER and Build.MODEL; a device-specific store is picked only when
     * a query on its playlist Uri returns a cursor without throwing IllegalStateException,
     * otherwise the result stays normal.
     */
    private DeviceQuirks detectVariant() {
        DeviceQuirks result = DeviceQuirks.normal;

        String manufacturer = Build.MANUFACTURER;

        if ("Samsung".equalsIgnoreCase(manufacturer)) { // Samsung
            // Uppercased so the model prefix tests ignore case; models caught by the third test
            // stay on the standard store with no probe at all.
            String model = Build.MODEL.toUpperCase();

            if (model.startsWith("GT-I9")) {
                result = DeviceQuirks.SamsungI9000;
            } else if (model.startsWith("GT-P1")) {
                result = DeviceQuirks.SamsungP1000;
            } else if (model.startsWith("SCH-I5") ||
                    model.contains("-SGH-I9") ||
                    model.contains("GT-N7")) {
                result = DeviceQuirks.normal;
            } else {
                // The probe runs only when /dbdata exists as a directory; any non-null cursor,
                // even an empty one, selects the store, and it is closed at once.
                File dbPath = new File("/dbdata/");

                if (dbPath.exists() && dbPath.isDirectory()) {
                    Uri uri = Uri.parse(musicPlaylistUri);
                    try { // may throw IllegalStateException
                        Cursor c = contentResolver.query(uri, playlistProjection, null, null, null);
                        if (c != null) {
                            c.close();
                            result = DeviceQuirks.Samsung;
                        }
                    } catch (IllegalStateException e) {
                    }
                }
            }
        } else if ("HUAWEI".equalsIgnoreCase(manufacturer)) { // Huawei
            String model = Build.MODEL;
            // Only this one model name, compared ignoring case, is probed; other models from the
            // manufacturer stay normal.
            if ("IDEOS S7 Slim".equalsIgnoreCase(model)) {
                Uri uri = Uri.parse(emotionPlaylistUri);
                try { // may throw IllegalStateException
                    Cursor c = contentResolver.query(uri, playlistProjection, null, null, null);
                    if (c != null) {
                        c.close();
                        result = DeviceQuirks.HUAWEI_IDEOS_S7_Slim;
                    }
                } catch (IllegalStateException e) {
                }
            }
        }

        return result;
    }

    @Override
    public int removeAll() {
        // If the current store throws, variant drops to normal and the delete is repeated on the
        // standard store; an exception from that second delete reaches the caller.
        Uri uri = getPlaylistUri();
        try {
            return contentResolver.delete(uri, null, null);
        } catch (Exception ex) {
            // fall back to the standard media store playlists
            variant = DeviceQuirks.normal;
            uri = getPlaylistUri();
            return contentResolver.delete(uri, null, null);
        }
    }

    public int deletePlaylist(PlaylistChange change) {
        if (change.getValue() != null) {
            Uri playlistsUri = getPlaylistUri();
            try {
                // Appending the id to the playlists Uri limits the delete to that one row; on an
                // exception the same delete is repeated against the standard store.
                Uri uri = ContentUris.withAppendedId(playlistsUri, change.getValueAsLong());
                return contentResolver.delete(uri, null, null);
            } catch (Exception ex) {
                variant = DeviceQuirks.normal;
                playlistsUri = getPlaylistUri();
                Uri uri = ContentUris.withAppendedId(playlistsUri, change.getValueAsLong());
                return contentResolver.delete(uri, null, null);
            }
        }
        return 0;
    }

    @Override
    public int add(DataRecord record) {
        return insertPlaylist((PlaylistChange) record);
    }

    public int deletePlaylists(PlaylistChange[] changes) {
        return 0;
    }

    public int deleteRecords(DataRecord[] records) {
        // The array cast throws ClassCastException unless the array was created as
        // PlaylistChange[], even when every element is a PlaylistChange.
        return deletePlaylists((PlaylistChange[]) records);
    }

    public int updatePlaylist(PlaylistChange change) {
        // count sums the rows changed by the rename and by every member operation; a rename plus
        // one inserted and one deleted member that each hit a row returns 3.
        int count = 0;
        if (change.getValue() != null) {
            try {
                Uri playlistsUri = getPlaylistUri();
                ContentValues values = new ContentValues();
                long id = change.getValueAsLong();
                Uri uri = ContentUris.withAppendedId(playlistsUri, id);
                // The rename update is sent only when putValue actually added the name to values.
                putValue(values, Playlists.NAME, change.name);
                if (values.size() > 0) {
                    count += contentResolver.update(uri, values, null, null);
                }
                if (change.members != null) {
                    // values is reused for the members; each fillValues override clears it first,
                    // so the name column never reaches a member row.
                    for (PlaylistItem mc : (ArrayList<PlaylistItem>) change.members) {
                        // Members whose operation is none of these three cases are skipped.
                        switch (mc.operation) {
                            case insert:
                                count += members.insertMember(id, mc, values);
                                break;
                            case update:
                                count += members.updateMember(id, mc, values);
                                break;
                            case delete:
                                count += members.deleteMember(id, mc);
                                break;
                        }
                    }
                    // Releases the audio cursor cached during the loop and clears queryFailed
                    // before the next call.
                    members.closeCursor();
                }

                return count;
            } catch (Exception ex) {
                // On a failure of a device's own store the whole update is run again from the first
                // step, against the standard store with a fresh PlaylistMembers; on the standard
                // store the failure goes to the caller, so no member is written twice.
                if (variant == DeviceQuirks.normal) {
                    throw ex;
                }
                // variant and members are both switched so the repeated member calls also go to
                // the standard tables.
                variant = DeviceQuirks.normal;
                Uri playlistsUri = getPlaylistUri();
                ContentValues values = new ContentValues();
                members = new PlaylistMembers(this);
                long id = change.getValueAsLong();
                Uri uri = ContentUris.withAppendedId(playlistsUri, id);
                putValue(values, Playlists.NAME, change.name);
                if (values.size() > 0) {
                    count += contentResolver.update(uri, values, null, null);
                }
                if (change.members != null) {
                    for (PlaylistItem mc : (ArrayList<PlaylistItem>) change.members) {
                        switch (mc.operation) {
                            case insert:
                                count += members.insertMember(id, mc, values);
                                break;
                            case update:
                                count += members.updateMember(id, mc, values);
                                break;
                            case delete:
                                count += members.deleteMember(id, mc);
                                break;
                        }
                    }
                    members.closeCursor();
                }

                return count;
            }
        }
        return count;
    }

    @Override
    public int update(DataRecord record) {
        return updatePlaylist((PlaylistChange) record);
    }

    public Uri getPlaylistUri() {
        // The table follows variant, so each fallback calls this again after resetting variant to
        // normal.
        if (variant.hasSamsungFlags()) {
            return Uri.parse(musicPlaylistUri);
        } else if (variant.isHuaweiIdeos()) {

            return Uri.parse(emotionPlaylistUri);
        } else {
            return Playlists.EXTERNAL_CONTENT_URI;
        }
    }

    /**
     * Inserts the playlist, then its members. count starts at 1 for the playlist row, so a
     * playlist with 2 inserted members returns 3. Returns 0 when the name is null or no row was
     * created.
     */
    public int insertPlaylist(PlaylistChange change) {
        if (change.name != null) {
            Uri uri = getPlaylistUri();
            ContentValues values = new ContentValues();
            int count = 1;
            values.put(Playlists.NAME, change.name);
            Uri puri = null;
            try {
                puri = contentResolver.insert(uri, values);
            } catch (Exception ex) {
                // On an exception from the device store the insert is repeated on the standard
                // store, and members is replaced to match it.
                variant = DeviceQuirks.normal;
                uri = getPlaylistUri();
                puri = contentResolver.insert(uri, values);
                members = new PlaylistMembers(this);
            }
            // This second attempt runs only on the variant that needs it and only when the first
            // insert returned null without throwing; if it throws, it falls back to the standard
            // store the same way.
            if (puri == null &&
                    variant == DeviceQuirks.SamsungP1000) {
                // retry with an extra name_key value
                values.put("name_key", "name_key");

                try {
                    puri = contentResolver.insert(uri, values);
                } catch (Exception ex) {
                    variant = DeviceQuirks.normal;
                    uri = getPlaylistUri();
                    puri = contentResolver.insert(uri, values);
                    members = new PlaylistMembers(this);
                }
            }

            if (puri != null) {
                long id = ContentUris.parseId(puri);
                change.setValue(id);
                change.operation = ChangeType.insert;

                if (change.members != null) {
                    for (PlaylistItem mc : (ArrayList<PlaylistItem>) change.members) {
                        // Each member adds 1 when its row was created and 0 otherwise; values
                        // still holds the name here, but fillValues clears it before use.
                        count += members.insertMember(id, mc, values);
                    }
                    members.closeCursor();
                }
                return count;
            }
        }
        return 0;
    }

    @Override
    public int remove(DataRecord change) {
        return deletePlaylist((PlaylistChange) change);
    }

    @Override
    public DataRecord[] getAll() {
        return queryPlaylists();
    }

    public PlaylistChange[] queryPlaylists() {
        Log.e("PlayList", "query");
        Uri uri = getPlaylistUri();
        ArrayList<PlaylistChange> list = null;
        Cursor c = null;
        try {
            // Same fallback as the insert; members is replaced after the retry query so member
            // reads use the standard table.
            c = contentResolver.query(uri, playlistProjection, null, null, null);
        } catch (Exception ex) {
            variant = DeviceQuirks.normal;
            uri = getPlaylistUri();
            c = contentResolver.query(uri, playlistProjection, null, null, null);
            members = new PlaylistMembers(this);
        }
        if (c != null) {
            // list is created only when a row exists, so a null cursor or zero playlists return
            // null rather than an empty array.
            if (c.moveToNext()) {
                list = new ArrayList<PlaylistChange>();
                do {
                    PlaylistChange change = new PlaylistChange();
                    long id = c.getLong(0);
                    change.setValue(String.valueOf(id));
                    change.name = c.getString(1);
                    // Member lookups for every playlist share the helper's cached audio cursor,
                    // which is closed once after the whole loop.
                    change.members = members.queryMembers(id);
                    list.add(change);
                } while (c.moveToNext());

                members.closeCursor();
            }
            c.close();
        }
        return list == null ? null : list.toArray(new PlaylistChange[0]);
    }
}
