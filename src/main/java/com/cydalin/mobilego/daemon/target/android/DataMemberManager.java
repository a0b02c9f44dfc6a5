package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.cydalin.mobilego.daemon.target.PageCallback;
import com.cydalin.mobilego.daemon.target.ChangeType;
import com.cydalin.mobilego.daemon.target.DataMemberStore;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.DataMemberChange;
import com.cydalin.mobilego.daemon.target.DataMemberItem;
import com.cydalin.mobilego.daemon.target.TargetType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Saves and reads data members: rows of the contacts (raw contacts and their data rows), group,
 * SMS and calendar (events and their reminders) providers, each through the target of its kind. A
 * member's columns travel as a JSON object in its source, an item's in its text; an item is a row
 * under its member and, when it carries no state, takes the member's. A row that fails is marked
 * as an error with the reason.
 */
public class DataMemberManager implements DataMemberStore {
	final Context context;
	final ContentResolver contentResolver;
	private final TargetFactory factory;

	public DataMemberManager(Context context) {
		this.context = context;
		this.contentResolver = context.getContentResolver();
		this.factory = new TargetFactory(this);
	}

	private ContentTarget target(TargetType kind) {
		switch (kind) {
			case group:
				return factory.getGroupTarget();
			case sms:
				return factory.getSmsTarget();
			case calander:
			case event:
			case reminder:
				return factory.getCalendarTarget();
			default:
				return factory.getContactTarget();
		}
	}

	@Override
	public void update(DataMemberChange member) {
		try {
			ContentTarget target = target(member.kind);
			Long id = save(target, member, member.operation, member.source, null);
			if (member.items != null) {
				for (Object each : member.items) {
					DataMemberItem item = (DataMemberItem) each;
					try {
						save(target, item, item.operation == ChangeType.none ? member.operation : item.operation, item.label, id);
					} catch (RuntimeException e) {
						fail(item, e);
					}
				}
			}
		} catch (RuntimeException e) {
			fail(member, e);
		}
	}

	private static void fail(DataMemberItem change, RuntimeException e) {
		change.operation = ChangeType.error;
		change.code = e.getClass().getSimpleName() + ":" + e.getMessage();
	}

	/**
	 * Inserts, updates or deletes the change's row and returns its id; an insert keeps the
	 * desktop's id as the old one.
	 */
	private Long save(ContentTarget target, DataMemberItem change, ChangeType operation, String columns, Long parentId) {
		Uri uri = target.getUri(change.kind);
		ContentValues values = values(columns);
		if (operation == ChangeType.insert) {
			target.addValues(change, values, parentId);
			long id = Long.parseLong(contentResolver.insert(uri, values).getLastPathSegment());
			change.setValue(id);
			change.operation = ChangeType.insert;
			return id;
		}
		String where = target.getIdColumn(change.kind) + "=?";
		String[] args = new String[] { change.value };
		if (operation == ChangeType.delete) {
			contentResolver.delete(uri, where, args);
		} else if (operation == ChangeType.update) {
			target.addValues(change, values, parentId);
			contentResolver.update(uri, values, where, args);
		}
		return change.value == null ? null : Long.valueOf(change.value);
	}

	private static ContentValues values(String columns) {
		ContentValues values = new ContentValues();
		if (columns == null || columns.trim().length() == 0) {
			return values;
		}
		try {
			JSONObject json = new JSONObject(columns);
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				if (json.isNull(key)) {
					values.putNull(key);
				} else {
					values.put(key, json.getString(key));
				}
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return values;
	}

	/** The cursor's row as a member of the kind: its id, and its columns as JSON (blobs in Base64). */
	private static DataMemberChange read(Cursor c, TargetType kind, String idColumn) {
		DataMemberChange member = new DataMemberChange();
		member.kind = kind;
		member.value = c.getString(c.getColumnIndex(idColumn));
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < c.getColumnCount(); i++) {
				switch (c.getType(i)) {
					case Cursor.FIELD_TYPE_INTEGER:
						json.put(c.getColumnName(i), c.getLong(i));
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						json.put(c.getColumnName(i), c.getDouble(i));
						break;
					case Cursor.FIELD_TYPE_STRING:
						json.put(c.getColumnName(i), c.getString(i));
						break;
					case Cursor.FIELD_TYPE_BLOB:
						json.put(c.getColumnName(i), Base64.encodeToString(c.getBlob(i), Base64.NO_WRAP));
						break;
					default:
						break;
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		member.source = json.toString();
		return member;
	}

	/** The row of the filter's kind and id, or null. */
	@Override
	public DataMemberChange query(DataMemberChange filter) {
		ContentTarget target = target(filter.kind);
		String idColumn = target.getIdColumn(filter.kind);
		Cursor c = contentResolver.query(target.getUri(filter.kind), null, idColumn + "=?", new String[] { filter.value }, null);
		DataMemberChange found = null;
		if (c != null) {
			if (c.moveToFirst()) {
				found = read(c, filter.kind, idColumn);
			}
			c.close();
		}
		return found;
	}

	/** Every row of the filter's kind, page by page; false when the provider gives no cursor. */
	@Override
	public boolean queryPaged(DataMemberChange filter, PageCallback callback) {
		ContentTarget target = target(filter.kind);
		String idColumn = target.getIdColumn(filter.kind);
		Cursor c = contentResolver.query(target.getUri(filter.kind), null, null, null, idColumn);
		if (c == null) {
			return false;
		}
		int pages = callback.pageCount(c.getCount());
		int limit = callback.pageSize();
		for (int page = 0; page < pages; page++) {
			int size = Math.max(0, Math.min(limit, c.getCount() - page * limit));
			DataRecord[] records = new DataRecord[size];
			for (int i = 0; i < size && c.moveToPosition(page * limit + i); i++) {
				records[i] = read(c, filter.kind, idColumn);
			}
			callback.sendPage(page, pages, records);
		}
		c.close();
		return true;
	}
}
