/*
 * Stand-in for the phone's system content providers (contacts, SMS/MMS and threads, call log,
 * calendar, media store, browser bookmarks, SIM, blocked numbers), which Robolectric does not
 * have. One SQLite database an authority; a URI's path, less its numeric parts, names the table,
 * and a trailing number is the row's _id. Tables and columns are made as they are first written
 * or asked for, so it answers only from what was written to it; the phone's call log, telephony
 * and calendar tables are made with all their columns (PhoneTables), and the SMS boxes and threads
 * are derived as the telephony provider does (MessageThreads); a uri that stands for some rows of
 * another table (an SMS box, the media store's audio, a playlist's members) reads and writes them
 * there (TableView).
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemProvider extends ContentProvider {
	/** The authorities the app reads and writes. */
	public static final String[] AUTHORITIES = { "com.android.contacts", "sms", "mms", "mms-sms", "call_log",
			"com.android.calendar", "media", "browser", "icc", "com.android.blockednumber" };
	private static final Pattern NO_COLUMN = Pattern.compile("no such column: (?:\\w+\\.)?(\\w+)");
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		return true;
	}

	private static String table(Uri uri) {
		String view = TableView.of(uri).table; // the SMS table, the media store's files and members tables
		if (view != null) {
			return view;
		}
		List<String> names = new ArrayList<String>();
		for (String segment : uri.getPathSegments()) {
			if (!segment.matches("\\d+")) {
				names.add(segment.replaceAll("\\W", "_"));
			}
		}
		return names.isEmpty() ? "root" : String.join("_", names);
	}

	private static String id(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && last.matches("\\d+") ? last : null;
	}

	private static String where(Uri uri, String selection) {
		String id = id(uri);
		if (id == null) {
			return selection;
		}
		return "_id=" + id + (selection == null || selection.isEmpty() ? "" : " AND (" + selection + ")");
	}

	/** The uri's table; one of the phone's telephony, call log or calendar tables is made with all its columns. */
	private String open(Uri uri) {
		String table = table(uri);
		PhoneTables.create(db, uri.getAuthority(), table);
		return table;
	}

	/** The rows of another table that the uri stands for (TableView), with the column that picks them. */
	private TableView view(Uri uri) {
		TableView view = TableView.of(uri);
		if (view.column != null) {
			addColumn(view.table, view.column, true);
		}
		return view;
	}

	private synchronized void addColumn(String table, String column) {
		addColumn(table, column, false);
	}

	/**
	 * A column first written with a number is numeric, as the real providers' number columns are;
	 * so are the ids, and a row is not deleted until it is flagged so.
	 */
	private synchronized void addColumn(String table, String column, boolean numeric) {
		db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		try (Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
			while (c.moveToNext()) {
				if (c.getString(1).equalsIgnoreCase(column)) {
					return;
				}
			}
		}
		db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + column + "\""
				+ (numeric || column.toLowerCase().endsWith("_id") ? " INTEGER" : "")
				+ ("deleted".equalsIgnoreCase(column) ? " DEFAULT 0" : ""));
	}

	/** Runs the statement, first adding each column that it names and the table lacks. */
	private <T> T withColumns(String table, java.util.concurrent.Callable<T> statement) {
		addColumn(table, "_id");
		for (int tries = 0;; tries++) {
			try {
				return statement.call();
			} catch (SQLiteException e) {
				Matcher m = NO_COLUMN.matcher(String.valueOf(e.getMessage()));
				if (tries > 50 || !m.find()) {
					throw e;
				}
				addColumn(table, m.group(1));
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String table = open(uri);
		Cursor derived = MessageThreads.query(getContext(), db, uri, table);
		if (derived != null) {
			return derived;
		}
		if (projection != null) {
			for (String column : projection) {
				if (column.matches("\\w+")) {
					addColumn(table, column);
				}
			}
		}
		TableView view = view(uri);
		return withColumns(table, () -> db.query("\"" + table + "\"", projection, view.where(where(uri, selection)), view.args(args), null, null, sortOrder));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = open(uri);
		ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
		MessageThreads.fill(getContext(), uri, table, row);
		view(uri).fill(this, row, true);
		for (String column : row.keySet()) {
			addColumn(table, column, row.get(column) instanceof Number);
		}
		long id = withColumns(table, () -> db.insert("\"" + table + "\"", "_id", row));
		if (id < 0) {
			return null;
		}
		notifyChange(uri);
		Uri base = id(uri) == null ? uri : Uri.parse(uri.toString().substring(0, uri.toString().lastIndexOf('/')));
		return ContentUris.withAppendedId(base, id);
	}

	@Override
	public int update(Uri uri, ContentValues given, String selection, String[] args) {
		String table = open(uri);
		TableView view = view(uri);
		ContentValues values = new ContentValues(given);
		view.fill(this, values, false);
		for (String column : values.keySet()) {
			addColumn(table, column, values.get(column) instanceof Number);
		}
		int n = withColumns(table, () -> db.update("\"" + table + "\"", values, view.where(where(uri, selection)), view.args(args)));
		notifyChange(uri);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String table = open(uri);
		TableView view = view(uri);
		int n = withColumns(table, () -> db.delete("\"" + table + "\"", view.where(where(uri, selection)), view.args(args)));
		TableView.deleted(db, uri);
		notifyChange(uri);
		return n;
	}

	/** The media scanner's file scan, the one call the app makes (through MediaScannerConnection). */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		return "scan_file".equals(method) ? MediaFileScanner.scan(this, arg) : null;
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** A row's data (an MMS part's, a media file's), kept in a file of its own as the real providers do. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(getContext().getFilesDir(), "provider/" + uri.getAuthority() + "/" + uri.getPath());
		file.getParentFile().mkdirs();
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}
}
