/*
 * Stand-in for the uris of the phone's providers that stand for some rows of another table, part of
 * the SystemProvider stand-in. As on a phone, content://sms/inbox, sent, draft, outbox, failed and
 * queued are the rows of the one SMS table with that type; the media store's audio, video and
 * images are the rows of the one files table (external/file) with that media_type, in one id
 * space; a playlist's members uri holds that playlist's rows of one members table, which lose the
 * rows of a removed playlist. A row written through such a uri gets its value there; and an album
 * or artist name written to a file row gets that name's id in the albums or artists table, as
 * album_id and artist_id.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Files.FileColumns;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TableView {
	private static final List<String> BOXES = Arrays.asList("inbox", "sent", "draft", "outbox", "failed", "queued");
	private static final Pattern FILES = Pattern.compile("/(\\w+)/(?:file|(audio|video|images)/media)(/\\d+)?");
	private static final Pattern MEMBERS = Pattern.compile("/(\\w+)/audio/playlists/(\\d+)/members(/\\d+)?");
	private static final Pattern PLAYLISTS = Pattern.compile("/(\\w+)/audio/playlists(/\\d+)?");
	/**
	 * The table (null: the uri's own), and the column and value that pick the uri's rows in it
	 * (none for external/file).
	 */
	final String table;
	final String column;
	private final long value;
	private final String volume;

	private TableView(String volume, String table, String column, long value) {
		this.volume = volume;
		this.table = table;
		this.column = column;
		this.value = value;
	}

	static TableView of(Uri uri) {
		List<String> segments = uri.getPathSegments();
		int box = "sms".equals(uri.getAuthority()) && !segments.isEmpty() ? BOXES.indexOf(segments.get(0)) + 1 : 0;
		if (box > 0) {
			return new TableView(null, "root", "type", box);
		}
		String path = "media".equals(uri.getAuthority()) ? String.valueOf(uri.getPath()) : "";
		Matcher m = FILES.matcher(path);
		if (m.matches()) {
			int type = m.group(2) == null ? -1 : m.group(2).equals("audio") ? FileColumns.MEDIA_TYPE_AUDIO
					: m.group(2).equals("video") ? FileColumns.MEDIA_TYPE_VIDEO : FileColumns.MEDIA_TYPE_IMAGE;
			return new TableView(m.group(1), m.group(1) + "_file", type < 0 ? null : FileColumns.MEDIA_TYPE, type);
		}
		m = MEMBERS.matcher(path);
		return m.matches() ? new TableView(m.group(1), m.group(1) + "_audio_playlists_members", "playlist_id",
				Long.parseLong(m.group(2))) : new TableView(null, null, null, 0);
	}

	String where(String selection) {
		return column == null ? selection
				: (selection == null || selection.isEmpty() ? "" : "(" + selection + ") AND ") + column + "=?";
	}

	String[] args(String[] args) {
		if (column == null) {
			return args;
		}
		String[] all = args == null ? new String[1] : Arrays.copyOf(args, args.length + 1);
		all[all.length - 1] = String.valueOf(value);
		return all;
	}

	/** Fills in what the provider sets on a row written through the uri. */
	void fill(ContentProvider provider, ContentValues values, boolean insert) {
		if (column != null) {
			values.put(column, value);
		}
		if (table != null && table.endsWith("_file")) {
			if (insert && !values.containsKey(FileColumns.MEDIA_TYPE)) {
				values.put(FileColumns.MEDIA_TYPE, FileColumns.MEDIA_TYPE_NONE);
			}
			nameId(provider, values, "album", "albums");
			nameId(provider, values, "artist", "artists");
		}
	}

	private void nameId(ContentProvider provider, ContentValues values, String column, String table) {
		String name = values.getAsString(column);
		if (name == null) {
			return;
		}
		Uri names = Uri.parse("content://media/" + volume + "/audio/" + table);
		try (Cursor c = provider.query(names, new String[] { "_id" }, column + "=?", new String[] { name }, null)) {
			if (c.moveToFirst()) {
				values.put(column + "_id", c.getLong(0));
				return;
			}
		}
		ContentValues row = new ContentValues();
		row.put(column, name);
		values.put(column + "_id", Long.parseLong(provider.insert(names, row).getLastPathSegment()));
	}

	/** After playlists are deleted, deletes the members of those no longer there. */
	static void deleted(SQLiteDatabase db, Uri uri) {
		Matcher m = PLAYLISTS.matcher("media".equals(uri.getAuthority()) ? String.valueOf(uri.getPath()) : "");
		if (m.matches()) {
			String members = "\"" + m.group(1) + "_audio_playlists_members\"";
			db.execSQL("CREATE TABLE IF NOT EXISTS " + members + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER)");
			db.execSQL("DELETE FROM " + members + " WHERE playlist_id NOT IN (SELECT _id FROM \"" + m.group(1) + "_audio_playlists\")");
		}
	}
}
