/*
 * Reads, inserts and deletes rows of the Android calendars table through the contentResolver
 * inherited from CalendarProviderBase, choosing the content authority and the column names by
 * platform level. The DataRecord methods at the bottom cast to CalendarEntity and forward to the
 * calendar methods. Writes go through writeCalendar, which inserts with sync-adapter query
 * parameters and stores the new row id back on the entity. Reads go through queryCalendars, which
 * maps each cursor row to a CalendarEntity.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.cydalin.mobilego.daemon.target.CalendarEntity;
import com.cydalin.mobilego.daemon.target.CalendarProvider;
import com.cydalin.mobilego.daemon.target.ChangeType;
import com.cydalin.mobilego.daemon.target.DataRecord;

import java.util.ArrayList;

public class CalendarSyncAdapter extends CalendarProviderBase implements
		CalendarProvider {

	/**
	 * Content authority for every calendar URI, fixed once per process: com.android.calendar from
	 * SDK 8 and calendar below it.
	 */
	protected static String authority;

	static {
		SysSDK = android.os.Build.VERSION.SDK_INT;
		authority = SysSDK >= 8 ? "com.android.calendar" : "calendar";
	}

	Uri calendarsUri;

	public CalendarSyncAdapter(Context context) {
		super(context);
		calendarsUri = Uri.parse("content://" + authority + "/calendars");
	}

	@Override
	public int countCalendars() {
		return 0;
	}

	/**
	 * Deletes the single row with the entity's id and returns the provider's row count; an entity
	 * without an id deletes nothing and returns 0.
	 */
	public int deleteCalendar(CalendarEntity calendar) {
		int count = 0;
		if (calendar.getIdOrNull() != null) {
			Uri uri = ContentUris.withAppendedId(calendarsUri, calendar.getId());
			count = contentResolver.delete(uri, null, null);

		}
		return count;

	}

	@Override
	public int deleteAllCalendars() {
		int count = 0;
		try {
			// The selection _id>1 leaves the calendar with id 1 in place and removes every other
			// row.
			count = contentResolver.delete(calendarsUri, "_id>1", null);
		} catch (Exception e) {
			// bulk delete not supported: delete the calendars one by one
			String[] proj = new String[] { "_id" };
			Cursor cursor = contentResolver.query(calendarsUri, proj, "_id>1",
					null, null);
			if (cursor != null) {
				// An empty cursor deletes nothing.
				if (cursor.moveToFirst())
				do {
					Uri uri = ContentUris.withAppendedId(calendarsUri,
							cursor.getLong(0));
					contentResolver.delete(uri, null, null);
					// Counts the delete calls issued, not the rows the provider reports as
					// removed.
					count++;
				} while (cursor.moveToNext());
				cursor.close();
			}
		}

		return count;
	}

	public int insertCalendar(CalendarEntity one) {
		return 0;
	}

	/**
	 * Always inserts a new row, using the pre-14 or the 14-and-later column names. On success the
	 * new id is stored on the entity and it is marked insert; returns 1 on success, 0 when the
	 * provider returns no URI.
	 */
	public int writeCalendar(CalendarEntity one) {
		ContentValues values = new ContentValues();

		if (android.os.Build.VERSION.SDK_INT < 14) {
			updateColumn(values, "_sync_account",
					one.accountName);
			updateColumn(values, "displayName",
					one.displayName);
			updateColumn(values, "_sync_account_type",
					one.accountType);
			updateColumn(values, "selected",
					one.visible);
			updateColumn(values, "access_level",
					one.accessLevel);
			updateColumn(values, "organizerCanRespond",
					one.canOrganizerRespond);
		} else {
			updateColumn(values, "account_name",
					one.accountName);
			updateColumn(values, "calendar_displayName", one.displayName);
			updateColumn(values, "account_type",
					one.accountType);
			updateColumn(values, "visible",
					one.visible);
			updateColumn(values, "calendar_access_level",
					one.accessLevel);
			
			updateColumn(values, "canOrganizerRespond",
					one.canOrganizerRespond);
			updateColumn(values, "canModifyTimeZone",
					one.canModifyTimeZone);
		}
		// These three columns have the same name in both schema variants.
		updateColumn(values, "sync_events",
				one.syncEvents);
		updateColumn(values, "ownerAccount",
				one.ownerAccount);
		updateColumn(values, "name",
				one.name);

		// The insert goes through a sync-adapter URI built from the entity's own account name and
		// type.
		Uri uri = buildSyncAdapterUri(
				Uri.parse("content://" + authority + "/calendars"),
				one.accountName, one.accountType);
		uri = contentResolver.insert(uri, values);

		if (uri != null) {
			one.setId(ContentUris.parseId(uri));
			one.changeType = ChangeType.insert;
		}

		return uri == null ? 0 : 1;
	}

	public int insertCalendars(CalendarEntity[] array) {
		return 0;
	}

	/**
	 * Returns calendars ordered by _id, each built from one cursor row; each column's position in
	 * the projection must match the getString index used below. A null or empty cursor yields an
	 * empty array, never null, because result is never null.
	 */
	public CalendarEntity[] queryCalendars() {
		CalendarEntity[] arrayOfCalendarEntity = null;
		ArrayList result = new ArrayList();

		Cursor cursor;
		Uri uri = Uri.parse("content://"+authority+"/calendars");
		if(Build.VERSION.SDK_INT<14) {
			String[] proj = new String[] {
				"_id", "displayName", "_sync_account", "_sync_account_type",
				"selected", "access_level", "organizerCanRespond",
				"sync_events", "name", "ownerAccount"
	
			};
			cursor = contentResolver.query(uri, proj, null, null, "_id");
			
			if (cursor != null && cursor.moveToFirst()) {
				do {
					CalendarEntity one = new CalendarEntity();
					// _id is read as a string and parsed, so a non-numeric value throws
					// NumberFormatException.
					one.setId(Long.valueOf(cursor.getString(0)).longValue());
					one.displayName = cursor.getString(1);
					one.accountName = cursor.getString(2);
					one.accountType = cursor.getString(3);
					one.visible = cursor.getString(4);
					one.accessLevel = cursor.getString(5);
					one.canOrganizerRespond = cursor.getString(6);
					one.syncEvents = cursor.getString(7);
					one.name = cursor.getString(8);
					one.ownerAccount = cursor.getString(9);
					
					result.add(one);
				} while (cursor.moveToNext());
			}
		}else {
			String[] proj = new String[] {
				"_id", "calendar_displayName",
				"account_name", "account_type",
				"visible", "calendar_access_level", "canModifyTimeZone",
				"canOrganizerRespond", "sync_events", "name", "ownerAccount"

			};
			cursor = contentResolver.query(uri, proj, null, null, "_id");
			
			if (cursor != null && cursor.moveToFirst()) {
				do {
					CalendarEntity one = new CalendarEntity();
					one.setId(Long.valueOf(cursor.getString(0)).longValue());
					one.displayName = cursor.getString(1);
					one.accountName = cursor.getString(2);
					one.accountType = cursor.getString(3);
					one.visible = cursor.getString(4);
					one.accessLevel = cursor.getString(5);
					// From SDK 14 canModifyTimeZone sits at index 6, so every later column is one
					// index higher than in the older branch.
					one.canModifyTimeZone = cursor.getString(6);
					one.canOrganizerRespond = cursor.getString(7);
					one.syncEvents = cursor.getString(8);
					one.name = cursor.getString(9);
					one.ownerAccount = cursor.getString(10);
					
					result.add(one);
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null)
			cursor.close();
		
		
		if (result != null)
			arrayOfCalendarEntity = (CalendarEntity[]) result
					.toArray(new CalendarEntity[0]);

		return arrayOfCalendarEntity;
	}

	// calendars can only be inserted by a caller acting as sync adapter for the account
	Uri buildSyncAdapterUri(Uri uri, String accountName, String accountType) {
		return uri.buildUpon()
				.appendQueryParameter("caller_is_syncadapter", "true")
				.appendQueryParameter("account_name", accountName)
				.appendQueryParameter("account_type", accountType).build();
	}

	/**
	 * The DataRecord methods below cast their argument to CalendarEntity, so any other record type
	 * throws ClassCastException.
	 */
	@Override
	public DataRecord[] getCalendarEntries() {
		return queryCalendars();
	}

	@Override
	public int insertCalendarEntry(DataRecord one) {
		return writeCalendar((CalendarEntity) one);
	}

	@Override
	public int insertCalendarEntries(DataRecord[] array) {
		return insertCalendars((CalendarEntity[]) array);
	}

	@Override
	public int updateCalendarEntry(DataRecord one) {
		return insertCalendar((CalendarEntity) one);
	}

	@Override
	public int deleteCalendarEntry(DataRecord one) {
		return deleteCalendar((CalendarEntity) one);
	}
}
