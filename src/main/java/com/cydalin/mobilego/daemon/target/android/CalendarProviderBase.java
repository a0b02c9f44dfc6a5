/*
 * Shared base for the calendar data classes: it holds the context and its content resolver, and
 * provides static helpers. putValue copies optional fields into ContentValues. readInBatches and
 * readAll drain a CursorReader's cursor into DataRecord arrays. The writer classes call putValue
 * directly, so its null and empty-string rules shape every insert and update. Both readers take a
 * typed dummy array only so toArray returns the caller's concrete record type.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.cydalin.mobilego.daemon.target.AccountInfo;
import com.cydalin.mobilego.daemon.target.PageCallback;
import com.cydalin.mobilego.daemon.target.CalendarStore;
import com.cydalin.mobilego.daemon.target.CursorReader;
import com.cydalin.mobilego.daemon.target.DataRecord;

import java.util.ArrayList;

public class CalendarProviderBase implements CalendarStore {
	protected Context context;
	protected ContentResolver contentResolver;
	protected static int sdkVersion = Build.VERSION.SDK_INT;
	protected static String calendarAuthority = (sdkVersion >= Build.VERSION_CODES.FROYO) ? "com.android.calendar" : "calendar";
	
	
	public CalendarProviderBase( Context context ) {
		this.context = context;
		this.contentResolver = this.context.getContentResolver();
	}

	/**
	 * Writes the five sync columns only when the account has a name; putAccount below writes them
	 * unconditionally, leaving putValue to skip the null fields.
	 */
	protected void putAccountIfSet( AccountInfo account, ContentValues values ) {
		if( account.accountName != null ) {
			putValue(values, "account_name", account.accountName);
			putValue(values, "account_type", account.accountType);
			putValue(values, "sourceid",account.sourceId);
			putValue(values, "version", account.version);
			putValue(values, "dirty", account.dirty);
		}
	}
	
	protected void putAccount( AccountInfo account, ContentValues values ) {
		putValue(values, "account_name", account.accountName);
		putValue(values, "account_type", account.accountType);
		putValue(values, "sourceid",account.sourceId);
		putValue(values, "version", account.version);
		putValue(values, "dirty", account.dirty);
	}
	
	/**
	 * Returns true for any non-null value, even one of a type other than String, Integer or Long
	 * that is then silently not stored. Null adds nothing and returns false. An empty string is
	 * stored as SQL null, since isNonEmpty gives 0 only for "": putValue(v, "name", "") leaves
	 * v.size() at 1 with a null entry.
	 */
	protected static boolean putValue(ContentValues values, String key, Object value) {
		boolean put = false;
		if (value != null) {
			put = true;
			if(value instanceof String) {
				String text = (String)value;				
				if(isNonEmpty(text) != 0) {
					values.put(key, text);
				}else{
					values.putNull( key );
				}
			} else if(value instanceof Integer) {
				values.put(key, (Integer)value);
			} else if(value instanceof Long) {
				values.put(key, (Long)value) ;
			}
		}
		return put;
	}
	

	/**
	 * Streams cursor rows to the callback in groups of batchSize. With no cursor or no rows it
	 * returns false after one sendPage(0, 0, null) call. The leftover partial group is always sent
	 * with index batches - 1.
	 */
	protected static boolean readInBatches(PageCallback callback,CursorReader reader, DataRecord[] dummy) {
		boolean result = false;
		Cursor cursor = reader.openCursor();
		if( cursor != null ) {
			if( cursor.moveToFirst() ) {
				result = true;
				int count = cursor.getCount();
				int batches = callback.pageCount(count);
				int batchSize = callback.pageSize();
				ArrayList<DataRecord> list = new ArrayList<DataRecord>(batchSize);
				int recordCount = 0;
				// batchIndex starts at -1 and is incremented before each send, so full groups go
				// out as pages 0, 1, 2 and so on.
				int batchIndex = -1;
				do {
					DataRecord record = reader.readRecord( cursor );
					if( record != null ) {
					list.add( record );
					}
					// recordCount counts cursor rows, not stored records, so rows the reader turns
					// into null still use a slot and a page can hold fewer than batchSize records.
					if( ++recordCount >= batchSize ) {
						DataRecord[] records = list.toArray( dummy );
						++batchIndex;
						callback.sendPage( batchIndex, batches, records );
						list.clear();
						if( batchIndex >= batches ) {
							break;
						}
						recordCount = 0;
					}
				} while( cursor.moveToNext() );
				cursor.close();
				if( list.size() > 0 ) {
					DataRecord[] records = list.toArray( dummy );
					callback.sendPage( batches - 1, batches, records );
					list.clear();
				} else if( batchIndex < batches - 1 ) {
					callback.sendPage( batches - 1, batches, null );
				}
			} else {
				cursor.close();
			}
		}
		if( !result ) {
			callback.sendPage( 0, 0, null );
		}
		return result;
	}

	/**
	 * Returns null rather than an empty array when there is no cursor, no rows, or every row reads
	 * as null.
	 */
	protected static DataRecord[] readAll(CursorReader reader,DataRecord[] dummy) {
		DataRecord[] records = null;
		Cursor cursor = reader.openCursor();
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				int count = cursor.getCount();
				ArrayList<DataRecord> list = new ArrayList<DataRecord>(count);
				do {
					DataRecord record = reader.readRecord( cursor );
					if( record != null ) {
						list.add( record );
					}
				} while( cursor.moveToNext() );

				cursor.close();
				if( list.size() > 0 ) {
					records = list.toArray( dummy );
					list.clear();
				}
			} else {
				cursor.close();
			}
		}	
		
		return records;
	}
	/**
	 * Returns 1 for null or any non-empty string, and 0 only for the empty string.
	 */
	protected  static int isNonEmpty(String value) {
		return (value == null || value.length() > 0) ? 1 : 0;
	}
	
}
