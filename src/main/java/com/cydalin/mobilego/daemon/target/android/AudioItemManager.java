/*
 * Reads music entries from the device's external audio media store, limited to rows with
 * is_music=1 and sorted by title_key, and turns each cursor row into an AudioItem. It can return
 * one row by URI, all rows as an array, or all rows in pages passed to a PageCallback. Every path
 * maps a row the same way: columns are read by their position in the projection, and the file size
 * comes from the file on disk. An album named "music" is dropped, timestamps go through toSeconds,
 * and text made only of Latin-1 chars is re-read as GBK. Updating, deleting and statistics come
 * from MediaItemManager.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.cydalin.mobilego.daemon.target.PageCallback;
import com.cydalin.mobilego.daemon.target.MediaRecord;
import com.cydalin.mobilego.daemon.target.AppStats;
import com.cydalin.mobilego.daemon.target.AudioItem;
import com.cydalin.mobilego.daemon.target.AudioLibrary;

import java.io.File;
import java.util.ArrayList;

public class AudioItemManager extends MediaItemManager implements AudioLibrary {
	/**
	 * The order of this array fixes the column indexes 0 to 12 used by every cursor.getX(n) below,
	 * so adding or moving a column means changing all three mapping blocks.
	 */
	private final String[] projection = {"_id", "title", "_data", "artist_id", "artist", "album_id", "album", "_size",
			"duration", "date_modified", "date_added", "year", "mime_type"};

	public AudioItemManager(Context context) {
		super(context);
	}

	/**
	 * Turns each char back into one ISO-8859-1 byte and decodes those bytes as GBK. This recovers
	 * text whose GBK bytes were read as Latin-1. On any exception it logs and returns the input
	 * unchanged.
	 */
	private String decodeGbk(String srcString) {
		try {
			return new String(srcString.getBytes("ISO-8859-1"), "GBK");
		} catch (Exception e) {
			Log.e("Audio", "convert exception");
			return srcString;
		}
	}


	@Override
	public AudioItem getItem(Uri uri) {

		// The query has no selection, so it reads whatever row the URI addresses. A null cursor
		// returns null, while a cursor with no rows returns an AudioItem with no fields set.
		Cursor cursor = contentResolver.query(uri, projection, null, null, null);
		if (cursor != null) {
			AudioItem item = new AudioItem();

			if (cursor.moveToFirst()) {
				item.setRowId(cursor.getLong(0));
				item.title = cursor.getString(1);
				item.path = cursor.getString(2);

				File f = new File(item.path);
				// fileSize stays at its default when the file is missing, so it can disagree with
				// sizeText, which is read from the _size column.
				if (f.exists()) {
					item.fileSize = (new File(item.path)).length();
				}
				item.artistId = cursor.getString(3);
				item.artist = cursor.getString(4);
				item.albumId = cursor.getString(5);
				String album = cursor.getString(6);
				// A null album, or one equal to "music" in any letter case, leaves item.album
				// unset.
				if (album == null || album.equalsIgnoreCase("music")) {

				} else {
					item.album = album;
				}

				item.sizeText = cursor.getString(7);
				item.duration = cursor.getString(8);
				item.dateModified = toSeconds(cursor.getLong(9));
				item.dateAdded = toSeconds(cursor.getLong(10));
				item.year = cursor.getString(11);

				// hasNonLatin1Chars returns true for null because it catches the
				// NullPointerException. Null fields therefore skip decoding, and only strings made
				// entirely of Latin-1 chars are re-decoded as GBK.
				if (!hasNonLatin1Chars(item.title))
					item.title = decodeGbk(item.title);
				if (!hasNonLatin1Chars(item.album))
					item.album = decodeGbk(item.album);
				if (!hasNonLatin1Chars(item.artist))
					item.artist = decodeGbk(item.artist);

			}
			cursor.close();
			return item;
		}
		return null;
	}

	@Override
	public void listItems(PageCallback cb) {
		Uri uri = getContentUri();
		String selection = getSelection();
		Cursor cursor = contentResolver.query(uri, projection, selection, null, "title_key");
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				int count = cursor.getCount();
				ArrayList<AudioItem> resultList = new ArrayList<AudioItem>(count);

				AppStats stats = getStatistics();
				// The page count comes from getStatistics, a separate COUNT(*) query with the same
				// selection, not from this cursor. A count of 0 sends one empty page and stops.
				if (stats.count == 0) {
					cb.sendPage(0, 0, null);
					cursor.close();
					return;
				}
				int totalPages = cb.pageCount(stats.count);
				int pageSize = cb.pageSize();
				int page = 0;

				do {
					AudioItem item = new AudioItem();

					item.setRowId(cursor.getLong(0));
					item.title = cursor.getString(1);

					item.path = cursor.getString(2);
					File f = new File(item.path);
					if (f.exists()) {
						item.fileSize = (new File(item.path)).length();
					}

					// A row with no title falls back to the file name without its extension, for
					// example "/sdcard/Music/song.mp3" gives "song".
					if (item.title == null && item.path != null) {
						item.title = getBaseName(item.path);
					}

					item.artistId = cursor.getString(3);
					item.artist = cursor.getString(4);
					item.albumId = cursor.getString(5);
					String album = cursor.getString(6);
					if (album == null || album.equalsIgnoreCase("music")) {

					} else {
						item.album = album;
					}
					item.sizeText = cursor.getString(7);
					item.duration = cursor.getString(8);
					item.dateModified = toSeconds(cursor.getLong(9));
					item.dateAdded = toSeconds(cursor.getLong(10));
					item.year = cursor.getString(11);
					item.mimeType = cursor.getString(12);

					if (!hasNonLatin1Chars(item.title))
						item.title = decodeGbk(item.title);
					if (!hasNonLatin1Chars(item.album))
						item.album = decodeGbk(item.album);
					if (!hasNonLatin1Chars(item.artist))
						item.artist = decodeGbk(item.artist);

					resultList.add(item);
					// Each full page is sent and the list is reused. For example, if pageSize is
					// 10 and pageCount returns 3, 25 rows go out as pages 0 and 1 with 10 items
					// each.
					if (resultList.size() >= pageSize) {
						cb.sendPage(page, totalPages, resultList.toArray(new AudioItem[0]));
						resultList.clear();
						page++;
						// Rows after totalPages full pages are never sent, even if the cursor has
						// more rows than the count query reported.
						if (page >= totalPages) {
							break;
						}
					}
				} while (cursor.moveToNext());

				// The remainder is always labelled totalPages - 1, whatever the counter says. In
				// the example above, the last 5 rows go out as page 2.
				if (resultList.size() > 0) {
					// last page
					cb.sendPage(totalPages - 1, totalPages, resultList.toArray(new AudioItem[0]));
				}
			} else {
				cb.sendPage(0, 0, null);
			}
			cursor.close();
		} else {
			cb.sendPage(0, 0, null);
		}
	}

	// Returns false when the text survives an ISO-8859-1 round trip unchanged
	public boolean hasNonLatin1Chars(String s) {

		// Any exception, including the NullPointerException for a null s, falls through to return
		// true.
		try {
			String t = new String(s.getBytes("ISO-8859-1"), "ISO-8859-1");

			if (s.equals(t)) {
				return false;
			}
		} catch (Exception e) {

		}
		return true;
	}


	@Override
	public MediaRecord[] getAllItems() {
		return queryItems();
	}

	@Override
	protected int deleteRelated(MediaRecord item) {
		return 0;
	}

	/**
	 * Removes only media store rows whose _data matches path exactly; the file on disk is left
	 * alone. Returns the number of rows removed, or 0 if the resolver throws.
	 */
	public int deleteByPath(String path) {
		try {
			Uri uri = getContentUri();
			String selection = "_data=?";

			return contentResolver.delete(uri, selection, new String[]{path});
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

	}

	@Override
	public Uri getContentUri() {
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Logged at error level on every call, and queries, deletes and statistics all call this.
		Log.e("Audio", uri.toString());
		return uri;
	}

	@Override
	public String getSelection() {
		return "is_music=1";
	}

	/**
	 * Returns null, not an empty array, when the cursor is null or has no rows. Unlike listItems,
	 * it does not fill mimeType.
	 */
	public AudioItem[] queryItems() {

		Uri uri = getContentUri();
		String selection = getSelection();
		String sortOrder = "title_key";
		Cursor cursor = contentResolver.query(uri, projection, selection, null, sortOrder);

		ArrayList<AudioItem> resultList = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int count = cursor.getCount();
				resultList = new ArrayList<AudioItem>(count);
				do {
					AudioItem item = new AudioItem();

					item.setRowId(cursor.getLong(0));
					item.title = cursor.getString(1);
					item.path = cursor.getString(2);
					File f = new File(item.path);
					if (f.exists()) {
						item.fileSize = (new File(item.path)).length();
					}
					if (item.title == null && item.path != null) {
						item.title = getBaseName(item.path);
					}
					item.artistId = cursor.getString(3);
					item.artist = cursor.getString(4);
					item.albumId = cursor.getString(5);
					String album = cursor.getString(6);
					if (album == null || album.equalsIgnoreCase("music")) {

					} else {
						item.album = album;
					}
					item.sizeText = cursor.getString(7);
					item.duration = cursor.getString(8);
					item.dateModified = toSeconds(cursor.getLong(9));
					item.dateAdded = toSeconds(cursor.getLong(10));
					item.year = cursor.getString(11);

					if (!hasNonLatin1Chars(item.title))
						item.title = decodeGbk(item.title);
					if (!hasNonLatin1Chars(item.album))
						item.album = decodeGbk(item.album);
					if (!hasNonLatin1Chars(item.artist))
						item.artist = decodeGbk(item.artist);

					resultList.add(item);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		if (resultList == null) {
			return null;
		}
		return resultList.toArray(new AudioItem[0]);
	}
}
