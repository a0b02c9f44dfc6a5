/*
 * Stand-in for what the phone's telephony provider derives for SMS and threads, part of
 * SystemProvider: an SMS inserted without a thread gets its date and the thread of its address
 * (content://mms-sms/threadID?recipient=.., which files each address in canonical-addresses and its
 * thread in conversations with their ids); and content://mms-sms/conversations carries each thread's message count, snippet, date and read
 * flag from its SMS and MMS, a thread left with no message being dropped.
 */
package host;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

final class MessageThreads {
	private MessageThreads() {
	}

	/** Fills in an SMS as the provider keeps it: the time it is stored if it has none, its address's thread. */
	static void fill(Context context, Uri uri, String table, ContentValues row) {
		if (!"sms".equals(uri.getAuthority()) || !"root".equals(table)) {
			return;
		}
		if (row.get("date") == null) {
			row.put("date", System.currentTimeMillis());
		}
		Long thread = row.getAsLong("thread_id");
		String address = row.getAsString("address");
		if ((thread == null || thread == 0) && address != null) {
			Uri threadId = Uri.parse("content://mms-sms/threadID").buildUpon().appendQueryParameter("recipient", address).build();
			try (Cursor c = context.getContentResolver().query(threadId, null, null, null, null)) {
				c.moveToFirst();
				row.put("thread_id", c.getLong(0));
			}
		}
	}

	/**
	 * content://mms-sms/threadID: the thread of the recipients, made if new; before the
	 * conversations are read, their columns from the messages. Null for any other uri.
	 */
	static Cursor query(Context context, SQLiteDatabase db, Uri uri, String table) {
		if (!"mms-sms".equals(uri.getAuthority())) {
			return null;
		}
		if ("threadID".equals(table)) {
			PhoneTables.create(db, "mms-sms", "canonical_addresses");
			PhoneTables.create(db, "mms-sms", "conversations");
			TreeSet<Long> ids = new TreeSet<Long>();
			for (String address : uri.getQueryParameters("recipient")) {
				ids.add(rowOf(db, "canonical_addresses", "address", address));
			}
			MatrixCursor c = new MatrixCursor(new String[] { "_id" });
			c.addRow(new Object[] { rowOf(db, "conversations", "recipient_ids", String.join(" ", ids.stream().map(String::valueOf).toList())) });
			return c;
		}
		if ("conversations".equals(table)) {
			Map<Long, ContentValues> threads = new HashMap<Long, ContentValues>();
			read(context, "content://sms", new String[] { "thread_id", "date", "body", "read" }, 1, threads);
			read(context, "content://mms", new String[] { "thread_id", "date", "sub", "read", "sub_cs" }, 1000, threads);
			try (Cursor c = db.query(table, new String[] { "_id" }, null, null, null, null, null)) {
				while (c.moveToNext()) {
					String[] id = { c.getString(0) };
					ContentValues thread = threads.get(c.getLong(0));
					if (thread == null) {
						db.delete(table, "_id=?", id);
					} else {
						db.update(table, thread, "_id=?", id);
					}
				}
			}
		}
		return null;
	}

	/** The _id of the row whose column holds the value, inserted if none does. */
	private static long rowOf(SQLiteDatabase db, String table, String column, String value) {
		try (Cursor c = db.query(table, new String[] { "_id" }, column + "=?", new String[] { value }, null, null, null)) {
			if (c.moveToFirst()) {
				return c.getLong(0);
			}
		}
		ContentValues row = new ContentValues();
		row.put(column, value);
		return db.insert(table, null, row);
	}

	/** Adds the messages (thread, date, snippet, read[, charset]) to their threads; an MMS's date is in seconds. */
	private static void read(Context context, String uri, String[] columns, long toMillis, Map<Long, ContentValues> threads) {
		try (Cursor c = context.getContentResolver().query(Uri.parse(uri), columns, "thread_id IS NOT NULL", null, null)) {
			while (c.moveToNext()) {
				ContentValues thread = threads.get(c.getLong(0));
				if (thread == null) {
					thread = new ContentValues();
					thread.put("message_count", 0);
					thread.put("read", 1);
					threads.put(c.getLong(0), thread);
				}
				thread.put("message_count", thread.getAsInteger("message_count") + 1);
				if (c.getInt(3) == 0) {
					thread.put("read", 0);
				}
				long date = c.getLong(1) * toMillis;
				if (thread.get("date") == null || date >= thread.getAsLong("date")) {
					thread.put("date", date);
					thread.put("snippet", c.getString(2));
					thread.put("snippet_cs", columns.length > 4 ? c.getInt(4) : 0);
				}
			}
		}
	}
}
