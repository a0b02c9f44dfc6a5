/*
 * Maps the generic CalendarDataSource operations onto the Android calendars table: add, remove and
 * getAll cast the records to CalendarChange and delegate to insertCalendar, deleteCalendar and
 * queryCalendars. Column names differ below API level 14, so insert and query each keep two
 * parallel branches that must stay in step with each other and with the CalendarChange fields. Row
 * ids travel in the record's value: queries fill them in, inserts set them, deletes read them.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.cydalin.mobilego.daemon.target.PageCallback;
import com.cydalin.mobilego.daemon.target.CalendarDataSource;
import com.cydalin.mobilego.daemon.target.ChangeType;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.CalendarChange;

import java.util.ArrayList;

public class CalendarAccess extends CalendarProviderBase implements CalendarDataSource {
	Uri calendarsUri;
	/**
	 * Same rule as the base class's calendarAuthority: the provider authority is
	 * "com.android.calendar" from Froyo on and "calendar" before it, and every calendars Uri here
	 * is built from it.
	 */
	protected static String authority = (sdkVersion >= Build.VERSION_CODES.FROYO) ? "com.android.calendar" : "calendar";
	
	public CalendarAccess(Context context) {
		super(context);
		this.calendarsUri = Uri.parse("content://" + authority + "/calendars");
	}

	@Override
	public int add(DataRecord record) {
		return this.insertCalendar((CalendarChange)record);
	}

	@Override
	public int addAll(DataRecord[] records) {
		return this.insertCalendars((CalendarChange[])records);
	}

	@Override
	public boolean queryPaged(PageCallback callback) {
		return false;
	}

	@Override
	public int count() {
		return 0;
	}

	public int insertCalendars( CalendarChange[] calendars ) {
		return 0;
	}

	public int insertEntry(CalendarChange calendar) {
		return 0;
	}

	// 构建同步数据查询Uri
	Uri buildSyncUri( Uri baseUri, String accountName, String accountType ) {
		return baseUri.buildUpon()
		.appendQueryParameter("caller_is_syncadapter", "true")
		.appendQueryParameter("account_name", accountName)
		.appendQueryParameter("account_type", accountType)
		.build();
	}
	
	// 删除多余的日历
	@Override
	public int removeAll() {
		int result = 0;
		
		try {
			// Removes every calendar whose _id is above 1, so the calendar with id 1 is kept; the
			// provider returns how many rows went.
			result = contentResolver.delete(this.calendarsUri, "_id>1", null);
		} catch(Exception e){
			// If the bulk delete throws, the same rows are found with a query and deleted one by
			// one by id. Each row found adds one to the result, whatever its delete call returns.
			String[] projection = {"_id"};
			Cursor cursor = this.contentResolver.query(this.calendarsUri, projection, "_id>1", null, null);
			if(cursor!=null){
				if(cursor.moveToFirst())
				do{
					long id = cursor.getLong(0);
					Uri deleteUri = ContentUris.withAppendedId(this.calendarsUri, id);
					contentResolver.delete(deleteUri, null, null);
					result++;
				}while(cursor.moveToNext());
				cursor.close();
			}
			
		}

		return result;
	}
	
	@Override
	public int update(DataRecord record) {
		return this.insertEntry((CalendarChange)record);
	}

	// 删除日历
	public int deleteCalendar(CalendarChange calendar) {
		int result = 0;
		if( calendar.getValue() != null ) {
			Uri deleteUri = ContentUris.withAppendedId(this.calendarsUri, calendar.getValueAsLong());
			result = contentResolver.delete(deleteUri, null, null);
		}
		return result;
	}

	@Override
	public int remove(DataRecord record) {
		return this.deleteCalendar((CalendarChange)record);
	}

	// 插入日历
	public int insertCalendar(CalendarChange calendar) {
		ContentValues newValues = new ContentValues();
		// Below API level 14 the old column names are used and canModifyTimeZone is not written;
		// the sync_events, ownerAccount and name columns share one name across both branches.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {  // API Level < 14
			putValue( newValues, "_sync_account", calendar.accountName );
			putValue( newValues, "displayName", calendar.displayName );
			putValue( newValues, "_sync_account_type", calendar.accountType );
			putValue( newValues, "selected", calendar.visible );
			putValue( newValues, "access_level", calendar.calendarAccessLevel );
			putValue( newValues, "organizerCanRespond", calendar.canOrganizerRespond );
		} else {
			putValue( newValues, "account_name", calendar.accountName );
			putValue( newValues, "calendar_displayName", calendar.displayName );
			putValue( newValues, "account_type", calendar.accountType );
			putValue( newValues, "visible", calendar.visible );
			putValue( newValues, "calendar_access_level", calendar.calendarAccessLevel );
			putValue( newValues, "canOrganizerRespond", calendar.canOrganizerRespond );
			putValue( newValues, "canModifyTimeZone", calendar.canModifyTimeZone );
		}
		putValue( newValues, "sync_events", calendar.syncEvents );
		putValue( newValues, "ownerAccount", calendar.ownerAccount );
		putValue( newValues, "name", calendar.calendarName );
		
		Uri calendarUri = Uri.parse("content://" + authority + "/calendars");
		
		// The insert goes to the sync-adapter form of the calendars Uri, so accountName and
		// accountType appear both as query parameters and, through putValue, as column values.
		Uri syncCalendarUri = this.buildSyncUri(calendarUri, calendar.accountName, calendar.accountType);
		Uri newCalendarUri = contentResolver.insert(syncCalendarUri, newValues);
		
		// A null Uri means the provider refused the row; the record then keeps its old value and
		// operation, and 0 is returned.
		if( newCalendarUri != null ) {
			calendar.setValue(ContentUris.parseId(newCalendarUri));
			calendar.operation = ChangeType.insert;
		}
		
		return (newCalendarUri != null) ? 1 : 0;
	}

	@Override
	public DataRecord[] getAll() {
		return this.queryCalendars();
	}

	// 查询日历
	public CalendarChange[] queryCalendars() {
		ArrayList<CalendarChange> list = new ArrayList<CalendarChange>();
		Uri uri = Uri.parse("content://" + authority + "/calendars");
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){  // API Level < 14
			String[] projection = {
					"_id",
					"displayName",
					"_sync_account",
					"_sync_account_type",
					"selected",
					"access_level",
					"organizerCanRespond",
					"sync_events",
					"name",
					"ownerAccount"
			};
			Cursor cursor = this.contentResolver.query( uri, projection, null, null, "_id" );
			if (cursor != null) {
				if(cursor.moveToFirst()) {
					do {
						CalendarChange calendar = new CalendarChange();
						// _id is read as a string and parsed with Long.valueOf, so a row with a
						// null id would throw here.
						calendar.setValue( Long.valueOf(cursor.getString(0)) );
						calendar.displayName = cursor.getString(1);
						calendar.accountName = cursor.getString(2);
						calendar.accountType = cursor.getString(3);
						calendar.visible = cursor.getString(4);
						calendar.calendarAccessLevel = cursor.getString(5);
						calendar.canOrganizerRespond = cursor.getString(6);
						calendar.syncEvents = cursor.getString(7);
						calendar.calendarName = cursor.getString(8);
						calendar.ownerAccount = cursor.getString(9);
												
						list.add(calendar);
					} while(cursor.moveToNext());
				}
				cursor.close();
			}
		} else {
			// Projection positions are fixed: index 6 is canModifyTimeZone here, which moves the
			// remaining columns one place later than in the pre-14 branch.
			String[] projection = {
					"_id",
					"calendar_displayName",
					"account_name",
					"account_type",
					"visible",
					"calendar_access_level",
					"canModifyTimeZone",
					"canOrganizerRespond",
					"sync_events",
					"name",
					"ownerAccount"
			};
			Cursor cursor = this.contentResolver.query(uri, projection, null, null, "_id");
			if (cursor != null) {
				if(cursor.moveToFirst()) {
					do {
						CalendarChange calendar = new CalendarChange();
						calendar.setValue( Long.valueOf(cursor.getString(0)) );
						calendar.displayName = cursor.getString(1);
						calendar.accountName = cursor.getString(2);
						calendar.accountType = cursor.getString(3);
						calendar.visible = cursor.getString(4);
						calendar.calendarAccessLevel = cursor.getString(5);
						calendar.canModifyTimeZone = cursor.getString(6);
						calendar.canOrganizerRespond = cursor.getString(7);
						calendar.syncEvents = cursor.getString(8);
						calendar.calendarName = cursor.getString(9);
						calendar.ownerAccount = cursor.getString(10);
						
						list.add(calendar);
					} while(cursor.moveToNext());
				}
				cursor.close();
			}
		}
		
		return list == null ? null : list.toArray(new CalendarChange[0]);
	}

}
