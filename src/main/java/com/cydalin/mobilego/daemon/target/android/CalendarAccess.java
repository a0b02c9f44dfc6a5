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
import com.cydalin.mobilego.daemon.target.DetailedContactChange;

import java.util.ArrayList;

public class CalendarAccess extends CalendarProviderBase implements CalendarDataSource {
	Uri calendarsUri;
	/**
	 * Same authority rule as the base class. calendarsUri is built from it once.
	 */
	protected static String authority = (sdkVersion >= 8) ? "com.android.calendar" : "calendar";
	
	public CalendarAccess(Context context) {
		super(context);
		this.calendarsUri = Uri.parse("content://" + authority + "/calendars");
	}

	@Override
	public int add(DataRecord record) {
		return this.insertCalendar((DetailedContactChange)record);
	}

	@Override
	public int addAll(DataRecord[] records) {
		return this.insertCalendars((DetailedContactChange[])records);
	}

	@Override
	public boolean queryPaged(PageCallback callback) {
		return false;
	}

	@Override
	public int count() {
		return 0;
	}

	public int insertCalendars( DetailedContactChange[] calendars ) {
		return 0;
	}

	public int insertEntry(DetailedContactChange pCalendar) {
		return 0;
	}

	// 构建同步数据查询Uri
	Uri buildSyncUri( Uri baseUri, String accountName, String accountType ) {
		Uri uri = baseUri.buildUpon()
		.appendQueryParameter("caller_is_syncadapter", "true")
		.appendQueryParameter("account_name", accountName)
		.appendQueryParameter("account_type", accountType)
		.build();
		return uri;
	}
	
	// 删除多余的日历
	@Override
	public int removeAll() {
		int result = 0;
		
		try {
			result = contentResolver.delete(this.calendarsUri, "_id>1", null);
		} catch(Exception delE){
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
		return this.insertEntry((DetailedContactChange)record);
	}

	// 删除日历
	public int deleteCalendar(DetailedContactChange pCalendar) {
		int result = 0;
		if( pCalendar.getValue() != null ) {
			Uri deleteUri = ContentUris.withAppendedId(this.calendarsUri, pCalendar.getValueAsLong());
			result = contentResolver.delete(deleteUri, null, null);
		}
		return result;
	}

	@Override
	public int remove(DataRecord record) {
		return this.deleteCalendar((DetailedContactChange)record);
	}

	// 插入日历
	public int insertCalendar(DetailedContactChange pCalendar) {
		ContentValues newValues = new ContentValues();
		// Below API 14 the provider uses the older column names, and canModifyTimeZone is not
		// written.
		if(Build.VERSION.SDK_INT < 14) {  // API Level < 14
			putValue( newValues, "_sync_account", pCalendar.title );
			putValue( newValues, "displayName", pCalendar.middleName );
			putValue( newValues, "_sync_account_type", pCalendar.firstName );
			putValue( newValues, "selected", pCalendar.suffix );
			putValue( newValues, "access_level", pCalendar.company );
			putValue( newValues, "organizerCanRespond", pCalendar.phoneticLast );
		} else {
			putValue( newValues, "account_name", pCalendar.title );
			putValue( newValues, "calendar_displayName", pCalendar.middleName );
			putValue( newValues, "account_type", pCalendar.firstName );
			putValue( newValues, "visible", pCalendar.suffix );
			putValue( newValues, "calendar_access_level", pCalendar.company );
			putValue( newValues, "canOrganizerRespond", pCalendar.phoneticLast );
			putValue( newValues, "canModifyTimeZone", pCalendar.phoneticFirst );
		}
		putValue( newValues, "sync_events", pCalendar.department );
		putValue( newValues, "ownerAccount", pCalendar.street );
		putValue( newValues, "name", pCalendar.jobTitle );
		
		Uri calendarUri = Uri.parse("content://" + authority + "/calendars");
		
		// The account in the sync URI comes from the same fields written as account columns, so
		// the two always agree.
		Uri syncCalendarUri = this.buildSyncUri(calendarUri, pCalendar.title, pCalendar.firstName);
		Uri newCalendarUri = contentResolver.insert(syncCalendarUri, newValues);
		
		if( newCalendarUri != null ) {
			pCalendar.setValue(ContentUris.parseId(newCalendarUri));
			pCalendar.operation = ChangeType.insert;
		}
		
		return (newCalendarUri != null) ? 1 : 0;
	}

	@Override
	public DataRecord[] getAll() {
		return this.queryCalendars();
	}

	// 查询日历
	public DetailedContactChange[] queryCalendars() {
		ArrayList<DetailedContactChange> list = new ArrayList<DetailedContactChange>();
		Uri uri = Uri.parse("content://" + authority + "/calendars");
		if(Build.VERSION.SDK_INT < 14){  // API Level < 14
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
						DetailedContactChange calendar = new DetailedContactChange();
						// _id is read as a string and parsed, so it must be a numeric string.
						calendar.setValue( Long.valueOf(cursor.getString(0)) );
						calendar.middleName = cursor.getString(1);
						calendar.title = cursor.getString(2);
						calendar.firstName = cursor.getString(3);
						calendar.suffix = cursor.getString(4);
						calendar.company = cursor.getString(5);
						calendar.phoneticLast = cursor.getString(6);
						calendar.department = cursor.getString(7);
						calendar.jobTitle = cursor.getString(8);
						calendar.street = cursor.getString(9);
												
						list.add(calendar);
					} while(cursor.moveToNext());
				}
				cursor.close();
			}
		} else {
			// In this projection canModifyTimeZone sits at index 6, before canOrganizerRespond.
			// The getString indexes below depend on this order.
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
						DetailedContactChange calendar = new DetailedContactChange();
						calendar.setValue( Long.valueOf(cursor.getString(0)) );
						calendar.middleName = cursor.getString(1);
						calendar.title = cursor.getString(2);
						calendar.firstName = cursor.getString(3);
						calendar.suffix = cursor.getString(4);
						calendar.company = cursor.getString(5);
						calendar.phoneticFirst = cursor.getString(6);
						calendar.phoneticLast = cursor.getString(7);
						calendar.department = cursor.getString(8);
						calendar.jobTitle = cursor.getString(9);
						calendar.street = cursor.getString(10);
						
						list.add(calendar);
					} while(cursor.moveToNext());
				}
				cursor.close();
			}
		}
		
		return list == null ? null : list.toArray(new DetailedContactChange[0]);
	}

}
