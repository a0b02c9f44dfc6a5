/*
 * Lists, inserts, updates and deletes playlists, adapting to devices that keep playlists in a
 * different provider. The constructor runs detectQuirk once, and the quirk picks both the playlist
 * URI in getPlaylistUri and the member strategy: PlaylistMembers, EmotionPlaylistMemberAccess or
 * the standard PlaylistMemberAccess. When a provider call on a quirk URI throws, the operation
 * sets the quirk to normal for the rest of the object's life and repeats on the standard URI. The
 * insert, update and query paths also swap in the standard member access. Member operations share
 * memberAccess's cached cursor, so each batch ends with closeCursor.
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

import com.cydalin.mobilego.daemon.target.ChangeType;
import com.cydalin.mobilego.daemon.target.Entity;
import com.cydalin.mobilego.daemon.target.PlaylistInfo;
import com.cydalin.mobilego.daemon.target.PlaylistMember;
import com.cydalin.mobilego.daemon.target.PlaylistProvider;

import java.io.File;
import java.util.ArrayList;

public class PlaylistManager extends CalendarProviderBase implements PlaylistProvider
{
	private final String audioPlaylistUri = "content://media/external/audio/music_playlists";
	private final String emotionPlaylistUri = "content://EmotionMedia/playlist";

	/**
	 * Set once by detectQuirk; later code only ever sets it to normal.
	 */
	private DeviceQuirks quirk;

	private final String[]	playlistColumns = new String[] { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME };
	/**
	 * PlaylistMemberAccess.queryMembers reads these by position: member id, audio id, play order.
	 */
	final String[] playlistItemColumns = new String[] { MediaStore.Audio.Playlists.Members._ID,  MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members.PLAY_ORDER  };

	private PlaylistMemberAccess memberAccess;

	/**
	 * Classifies the device from Build.MANUFACTURER and Build.MODEL. For unlisted models of one
	 * manufacturer, it probes for a /dbdata/ directory and then for a readable audioPlaylistUri.
	 * For one specific model, it probes emotionPlaylistUri. A probe succeeds only when query
	 * returns a non-null cursor; a null cursor or IllegalStateException leaves normal.
	 */
	private DeviceQuirks detectQuirk() {
		DeviceQuirks quirk = DeviceQuirks.normal;
		String manufacturer = Build.MANUFACTURER;
		if ("Samsung".equalsIgnoreCase(manufacturer)) {
			// Upper-cased so the model prefix checks ignore case.
			String model = Build.MODEL.toUpperCase();
			if (model.startsWith("GT-I9")) {
				quirk = DeviceQuirks.SamsungI9000;
			} else if (model.startsWith("GT-P1")) {
				quirk = DeviceQuirks.SamsungP1000;
			} else if (model.startsWith("SCH-I5") || model.contains("-SGH-I9") || model.contains("GT-N7")) {
				quirk = DeviceQuirks.normal;
			} else {
				File file = new File("/dbdata/");
				if (file.exists() && file.isDirectory()) {
					Uri uri = Uri.parse(audioPlaylistUri);
					try {
						Cursor cursor = contentResolver.query(uri, playlistColumns, null, null, null);
						if (null != cursor) {
							cursor.close();
							quirk = DeviceQuirks.Samsung;
						}

					} catch (IllegalStateException err) {
					}
				}
			}
		} else if ("HUAWEI".equalsIgnoreCase(manufacturer) && "IDEOS S7 Slim".equalsIgnoreCase(Build.MODEL)) {
			Uri uri = Uri.parse(emotionPlaylistUri);
			try {
				Cursor cursor = contentResolver.query(uri, playlistColumns, null, null, null);
				if (null != cursor) {
					cursor.close();
					quirk = DeviceQuirks.HUAWEI_IDEOS_S7_Slim;
				}

			} catch (IllegalStateException err) {
			}
		}
		return quirk;
	}

	public PlaylistManager(Context context) {
		super(context);
		// The quirk must be known before memberAccess is chosen, since it decides which strategy
		// is built.
		this.quirk = detectQuirk();
		if (this.quirk.hasSamsungFlags())
			this.memberAccess = new PlaylistMembers(this);
		else if (this.quirk.isHuaweiIdeos())
			this.memberAccess = new EmotionPlaylistMemberAccess(this);
		else
			this.memberAccess = new PlaylistMemberAccess(this);
	}

	/**
	 * Deletes every row at the current playlist URI. On any exception it drops to the normal quirk
	 * and repeats once on the standard URI, where a second exception reaches the caller.
	 * memberAccess is left as it was.
	 */
	@Override
	public int deleteAllPlaylists() {
		int count = 0;
		Uri uri = this.getPlaylistUri();
		try {
			count = contentResolver.delete(uri, null, null);
		} catch (Exception e) {
			// fall back to the standard media store provider
			this.quirk = DeviceQuirks.normal;
			uri = this.getPlaylistUri();
			count = contentResolver.delete(uri, null, null);
		}
		return count;
	}

	/**
	 * A playlist without an id deletes nothing and returns 0. On failure it falls back as
	 * deleteAllPlaylists does, with the same numeric id on the standard URI.
	 */
	public int deletePlaylist(PlaylistInfo value) {
		int count = 0;

		if (value.getId() != null) {
			Uri uri = this.getPlaylistUri();
			try {
				uri = ContentUris.withAppendedId(uri, value.getNumericId());
				count = contentResolver.delete(uri, null, null);
			} catch (Exception e) {
				this.quirk = DeviceQuirks.normal;
				uri = this.getPlaylistUri();
				uri = ContentUris.withAppendedId(uri, value.getNumericId());
				count = contentResolver.delete(uri, null, null);
			}
		}
		return count;
	}
	@Override
	public int deleteEntities(Entity[] objects) {
		// The array cast throws ClassCastException unless the array's runtime type is
		// PlaylistInfo[].
		return deletePlaylists((PlaylistInfo[]) objects);
	}
	@Override
	public int deleteEntity(Entity object) {
		return deletePlaylist((PlaylistInfo) object);
	}
	public int deletePlaylists(PlaylistInfo[] values) {
		return 0;
	}

	@Override
	public int updateEntity(Entity object) {
		return updatePlaylist((PlaylistInfo) object);
	}
	/**
	 * The count sums the name update and every member insert, update or delete that took effect;
	 * other change types are skipped. One values object serves the name and then every member,
	 * because bindValues in PlaylistMemberAccess and EmotionPlaylistMemberAccess clears it first.
	 */
	public int updatePlaylist(PlaylistInfo value) {
		int count = 0;
		if (value.getId() != null) {
			try {
				Uri playlistUri = this.getPlaylistUri();
				ContentValues values = new ContentValues();
				long playlistId = value.getNumericId();
				Uri uri = ContentUris.withAppendedId(playlistUri, playlistId);
				CalendarProviderBase.updateColumn(values, MediaStore.Audio.Playlists.NAME, value.name);
				// No update call is made when updateColumn left values empty.
				if (values.size() > 0) {
					count += contentResolver.update(uri, values, null, null);
				}

				if (value.members != null) {
					for (PlaylistMember member : (ArrayList<PlaylistMember>) value.members) {
						switch (member.changeType) {
							case insert:
								count += this.memberAccess.insertMember(playlistId, member, values);
								break;
							case update:
								count += this.memberAccess.updateMember(playlistId, member, values);
								break;
							case delete:
								count += this.memberAccess.deleteMember(playlistId, member);
								break;
							default:
								break;
						}
					}
					// Closes the audio cursor cached during the member loop.
					this.memberAccess.closeCursor();
				}

			} catch (Exception e) {
				// Retries the whole update on the standard provider with a new standard member
				// access, unless it failed there already: then the failure goes to the caller, so
				// no member is inserted twice.
				if (this.quirk == DeviceQuirks.normal) {
					throw e;
				}
				// From here the object stays on the standard provider for all later calls; the
				// retry starts again from the name and the first member.
				this.quirk = DeviceQuirks.normal;
				Uri playlistUri = this.getPlaylistUri();
				ContentValues values = new ContentValues();
				this.memberAccess = new PlaylistMemberAccess(this);
				long playlistId = value.getNumericId();
				Uri uri = ContentUris.withAppendedId(playlistUri, playlistId);
				CalendarProviderBase.updateColumn(values, MediaStore.Audio.Playlists.NAME, value.name);
				if (values.size() > 0) {
					count += contentResolver.update(uri, values, null, null);
				}

				if (value.members != null) {
					for (PlaylistMember member : (ArrayList<PlaylistMember>) value.members) {
						switch (member.changeType) {
							case insert:
								count += this.memberAccess.insertMember(playlistId, member, values);
								break;
							case update:
								count += this.memberAccess.updateMember(playlistId, member, values);
								break;
							case delete:
								count += this.memberAccess.deleteMember(playlistId, member);
								break;
							default:
								break;
						}
					}
					this.memberAccess.closeCursor();
				}
			}
		}
		return count;
	}
	/**
	 * Chooses the URI from the current quirk: audioPlaylistUri when quirk.hasSamsungFlags(),
	 * emotionPlaylistUri when quirk.isHuaweiIdeos(), otherwise the standard external playlists
	 * URI. Callers re-read it after a quirk change so that it follows the fallback.
	 */
	public Uri getPlaylistUri() {
		return this.quirk.hasSamsungFlags() ? Uri.parse(audioPlaylistUri) : this.quirk.isHuaweiIdeos() ? Uri.parse(emotionPlaylistUri) : MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
	}
	@Override
	public int insertEntity(Entity object) {
		return insertPlaylist((PlaylistInfo) object);
	}
	/**
	 * Returns 0 when the name is null or no row was created. Otherwise it returns 1 for the
	 * playlist plus 1 for each member insertMember added, and writes the new id and insert change
	 * type back into value.
	 */
	public int insertPlaylist(PlaylistInfo value) {
		int count = 0;
		if (value.name != null) {
			Uri playlistUri = this.getPlaylistUri();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.PlaylistsColumns.NAME, value.name);
			Uri uri = null;
			try {
				uri = contentResolver.insert(playlistUri, values);
			} catch (Exception e) {
				this.quirk = DeviceQuirks.normal;
				playlistUri = this.getPlaylistUri();
				uri = contentResolver.insert(playlistUri, values);
				this.memberAccess = new PlaylistMemberAccess(this);
			}
			// For one device quirk, a null insert result is retried once with a name_key column
			// added. After a fallback in the first catch the quirk is normal, so this retry is
			// skipped.
			if ((null == uri) && (this.quirk == DeviceQuirks.SamsungP1000)) {
				values.put("name_key", "name_key");
				try {
					uri = contentResolver.insert(playlistUri, values);
				} catch (Exception e) {
					this.quirk = DeviceQuirks.normal;
					playlistUri = this.getPlaylistUri();
					uri = contentResolver.insert(playlistUri, values);
					this.memberAccess = new PlaylistMemberAccess(this);
				}
			}

			if (null != uri) {
				// The new playlist id is the last path segment of the returned URI.
				long playlistId = ContentUris.parseId(uri);
				value.setNumericId(playlistId);
				value.changeType = ChangeType.insert;
				if (value.members != null) {
					count = 1;
					for (PlaylistMember member : (ArrayList<PlaylistMember>) value.members)
						count += this.memberAccess.insertMember(playlistId, member, values);
					this.memberAccess.closeCursor();
				} else
					count = 1;
			}
		}
		return count;
	}
	@Override
	public Entity[] listEntities() {
		return queryPlaylists();
	}
	/**
	 * Returns null, not an empty array, when the cursor is null or has no rows. Each playlist row
	 * runs a member query through memberAccess, and the audio cursor those queries may cache is
	 * closed once after the loop.
	 */
	public PlaylistInfo[] queryPlaylists() {
		PlaylistInfo[] values = null;

		Log.e("PlayList", "query");

		ArrayList<PlaylistInfo> list = null;
		Uri uri = this.getPlaylistUri();
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(uri, playlistColumns,
							null, null, null);
		} catch (Exception e) {
			this.quirk = DeviceQuirks.normal;
			uri = this.getPlaylistUri();
			cursor = contentResolver.query(uri, playlistColumns,
							null, null, null);
			this.memberAccess = new PlaylistMemberAccess(this);
		}
		if (null != cursor) {
			// From the position before the first row, moveToNext lands on the first row, so this
			// also tests for an empty result.
			if (cursor.moveToNext()) {
				list = new ArrayList<PlaylistInfo>();
				String artworkId;
				do {
					PlaylistInfo info = new PlaylistInfo();

					long playlistId = cursor.getLong(0);
					// The numeric row id becomes the playlist's string id, for example 42 becomes
					// "42".
					artworkId = String.valueOf(playlistId);
					info.setId(artworkId);
					info.name = cursor.getString(1);

					info.members = this.memberAccess.queryMembers(playlistId);
					list.add(info);
				} while (cursor.moveToNext());
				this.memberAccess.closeCursor();
			}
			cursor.close();
		}
		if (null != list)
			values = list.toArray(new PlaylistInfo[0]);
		return values;
	}
}
