/*
 * Standard strategy for reading and writing the members of one playlist through its MediaStore
 * members URI. Subclasses override getContentUri, bindValues and queryMembers for other providers,
 * while insertMember, updateMember and closeCursor are final. bindValues fills a caller-supplied
 * ContentValues, and the write methods call the provider only when it ends up non-empty.
 * cachedCursor and queryFailed are not filled in this class, but closeCursor resets them for
 * subclasses that cache a lookup cursor.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cydalin.mobilego.daemon.target.ChangeType;
import com.cydalin.mobilego.daemon.target.PlaylistMember;

import java.util.ArrayList;

class PlaylistMemberAccess
{
	final PlaylistManager owner;
    /**
     * Set by a subclass when its lookup query returned null, so the query is not retried; reset by
     * closeCursor.
     */
    protected boolean queryFailed;
	protected Cursor cachedCursor = null;
	PlaylistMemberAccess(PlaylistManager manager)	{ owner = manager; }

	/**
	 * Deletes the member row whose _id is the member's id within the playlist URI; a member
	 * without an id deletes nothing.
	 */
	int deleteMember(long playlistId, PlaylistMember member) {
		int count = 0;
		if (member.getId() != null) {
			Uri uri = this.getContentUri(playlistId);
			count = owner.contentResolver.delete(uri, "_id=" + member.getNumericId(), null);
		}
		return count;
	}
	/**
	 * Returns 1 and gives the member the new row's id and the insert change type when the provider
	 * returns a URI; returns 0 when bindValues left values empty or the insert returned null.
	 */
	final int insertMember(long playlistId, PlaylistMember member, ContentValues values)  {
		int count = 0;
		this.bindValues(playlistId, member, values);
		if (values.size() > 0) {
			Uri uri = this.getContentUri(playlistId);
			uri = owner.contentResolver.insert(uri, values);
			if (null != uri) {
                member.setNumericId(ContentUris.parseId(uri));
				member.changeType = ChangeType.insert;
				count = 1;
			}
		}
		return count;
		}
	public void bindValues(long playlistId, PlaylistMember member, ContentValues values) {
		values.clear();
		try {
			// Long.parseLong throws NumberFormatException for a null or non-numeric audioId, and
			// the catch then leaves values empty, so the member is skipped.
			values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Long.parseLong(member.audioId));
			CalendarProviderBase.updateColumn(values, MediaStore.Audio.Playlists.Members.PLAY_ORDER, member.playOrder);
		} catch (NumberFormatException e) {
		}
	}
	final void closeCursor() {
		if (null != this.cachedCursor) {
			this.cachedCursor.close();
			this.cachedCursor = null;
		}
		// Reset so the next batch tries its lookup query again.
		this.queryFailed = false;
		}
    public Uri getContentUri(long playlistId) {
		return MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
	}
	/**
	 * Rows come ordered by play order, with the id, audio id and play order each kept as strings.
	 */
	public ArrayList queryMembers(long playlistId) {
		ArrayList<PlaylistMember> list = new ArrayList<PlaylistMember>();
		Uri membersUri = this.getContentUri(playlistId);
		Cursor cursor = owner.contentResolver.query(membersUri,
							owner.playlistItemColumns,
							null, null,
							MediaStore.Audio.Playlists.Members.PLAY_ORDER);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					PlaylistMember member = new PlaylistMember();
					String value = cursor.getString(0);
                    member.setId(value);
					value = cursor.getString(1);
					member.audioId = value;
					value = cursor.getString(2);
					member.playOrder = value;
					list.add(member);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}
	/**
	 * Writes the audio id and play order to the row matching the member's _id; members without an
	 * id, or with an unparsable audioId, return 0.
	 */
	final int updateMember(long playlistId, PlaylistMember member, ContentValues values) {
		int count = 0;
		if(member.getId() != null) {
			this.bindValues(playlistId, member, values);
			if (values.size() > 0) {
				Uri uri = this.getContentUri(playlistId);
				count = owner.contentResolver.update(uri,
								values, "_id=" + member.getNumericId(), null);
			}
		}
		return count;
		}
}
