/*
 * Maps playlist members for a vendor playlist provider whose item rows store a file path and title
 * instead of an audio id. queryMembers reads each item's path and looks it up in a cached cursor
 * over all external MediaStore audio to recover the audio id. bindValues goes the other way,
 * turning an audio id into a path, a title and a volume id. The audio cursor opens on first use
 * and stays open until the inherited closeCursor, so callers close it after each batch of members.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;

import com.cydalin.mobilego.daemon.target.PlaylistMember;

import java.io.File;
import java.util.ArrayList;

class EmotionPlaylistMemberAccess extends PlaylistMemberAccess
{
	/**
	 * Every playlist shares this one URI; a playlist is chosen by the playlist_id selection in
	 * queryMembers and the PLAYLIST_ID value in bindValues.
	 */
	private final String playlistItemUri = "content://EmotionMedia/playlistitem";
	final PlaylistManager playlistManager;
	public EmotionPlaylistMemberAccess(PlaylistManager manager) {
		super(manager);
		this.playlistManager = manager;

		// Internal storage root and the external card found from it, each kept with its lowercased
		// path and hex volume id for bindValues to match against.
		File file = Environment.getExternalStorageDirectory();
		this.internalVolume =  new StorageVolumeInfo(this, file);
		ExternalStorageFinder finder = new ExternalStorageFinder();
		file = finder.findExternalSdCard(file);
		this.externalVolume =  new StorageVolumeInfo(this, file);
	}

	private StorageVolumeInfo internalVolume;
	private StorageVolumeInfo externalVolume;

    // Lazily queries all audio files once; reset by closeCursor()
    private Cursor getAudioCursor() {
        // queryFailed stops a null query from being retried on every lookup until closeCursor
        // clears it.
        if (!this.queryFailed && (null == this.cachedCursor)) {
            String[] columns = new String[] { "_id", "_data", "title" };

            // Columns are read by position in the lookups below: 0 is the id, 1 the file path, 2
            // the title.
            this.cachedCursor = playlistManager.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Audio.Media._ID);
            this.queryFailed = this.cachedCursor == null;
        }
        return this.cachedCursor;
    }

    /**
     * Scans the cached cursor from the first row, comparing paths without regard to case; returns
     * null when the cursor is unavailable or empty, or no row matches. Each call rescans, so
     * mapping n items costs n passes.
     */
    private Long findAudioIdByPath(String path) {
        Cursor cursor = this.getAudioCursor();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    if (path.equalsIgnoreCase(cursor.getString(1))) {
                        return cursor.getLong(0);
                    }
                } while (cursor.moveToNext());
            }
        }
        return null;
    }

	/**
	 * Same scan, keyed by the MediaStore _id; returns null when no audio row has that id.
	 */
	private PlaylistTrackInfo getPlaylistItemInfo(long id) {
        Cursor cursor = this.getAudioCursor();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    if (id == cursor.getLong(0)) {
                        PlaylistTrackInfo info = new PlaylistTrackInfo(this);
                        info.path = cursor.getString(1);
                        info.title = cursor.getString(2);
                        return info;
                    }
                } while (cursor.moveToNext());
            }
        }

		return null;
	}
	/**
	 * playlistId is ignored because all items live under one table URI.
	 */
	@Override
	public Uri getContentUri(long playlistId) {
		return Uri.parse(playlistItemUri);
	}
	@Override
	public void bindValues(long playlistId, PlaylistMember member, ContentValues values) {
		// Cleared first, so a missing track or an unparsable audioId leaves values empty, and
		// insertMember and updateMember then skip the write.
		values.clear();
		try {
             PlaylistTrackInfo info = this.getPlaylistItemInfo(Long.parseLong(member.audioId));
			if ((null != info) && (null != info.path)) {
				values.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, playlistId);
				values.put(MediaStore.MediaColumns.DATA, info.path);
				values.put(MediaStore.MediaColumns.TITLE, info.title);
				String volumeId;
				String lowercase = info.path.toLowerCase();
				// A path under the internal root takes its volume id, and a path under the
				// external card root takes that one; otherwise the FAT volume id is read for the
				// file itself, as hex. For example, with internal root /mnt/sdcard, the path
				// /mnt/sdcard/music/a.mp3 takes the internal id.
				if (lowercase.startsWith(this.internalVolume.volumePath))
					volumeId = this.internalVolume.volumeId;
				else if (lowercase.startsWith(this.externalVolume.volumePath))
					volumeId = this.externalVolume.volumeId;
				else
					volumeId = Integer.toHexString(FileUtils.getFatVolumeId(info.path));
				values.put("volume_id", volumeId);
			}
		} catch (NumberFormatException e) {
		}
	}
	@Override
	public ArrayList queryMembers(long playlistId) {
		ArrayList<PlaylistMember> list = new ArrayList<PlaylistMember>();
		Uri membersUri = this.getContentUri(playlistId);
        String[] columns = new String[] { "_id", "_data" };
        String selection = MediaStore.Audio.Playlists.Members.PLAYLIST_ID + " = " + playlistId;
		Cursor cursor = playlistManager.contentResolver.query(membersUri,
						columns,
						selection, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					PlaylistMember member = new PlaylistMember();
					String value = cursor.getString(0);
                    member.setId(value);
					value = cursor.getString(1);
					if (null != value) {
                        // Items whose path matches no audio file are left out of the result rather
                        // than returned without an audio id.
                        Long audioId = this.findAudioIdByPath(value);
                        if (audioId != null) {
                            member.audioId = String.valueOf(audioId);
                            list.add(member);
                        }
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}
}
