/*
 * Writes an event's reminder rows, holding only the minutes column, through the owning
 * CalendarManager's content resolver and reminders Uri. Insert stores the new row id in the
 * reminder and marks it inserted. Delete and update need that id and return 0 when it is null. The
 * ContentValues argument is a shared scratch buffer cleared on entry.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.cydalin.mobilego.daemon.target.ChangeType;
import com.cydalin.mobilego.daemon.target.Reminder;

class ReminderWriter {
	final CalendarManager owner;
	ReminderWriter(CalendarManager owner) {
		this.owner = owner;
	}
	
	public int insertReminder(long eventId, Reminder reminder, ContentValues values) {
		int result = 0;
		values.clear();
		CalendarProviderBase.putValue(values, "minutes", reminder.minutes);
		// With minutes null, putValue adds nothing, so no row is written and 0 comes back; an
		// empty minutes string still inserts, with a null value.
		if( values.size() > 0 ) {
			values.put("event_id", Long.valueOf(eventId));
			Uri newLinkUri = this.owner.contentResolver.insert(this.owner.remindersUri, values);
			if( newLinkUri != null ) {
				result = 1;
				reminder.setValue(ContentUris.parseId(newLinkUri));
				reminder.operation = ChangeType.insert;
			}
		}
		return result;
	}
	
	// 删除事件提醒
	public int deleteReminder(Reminder reminder) {
		int result = 0;
		if( reminder.getValue() != null ) {
			Uri deleteUri = ContentUris.withAppendedId(this.owner.remindersUri, reminder.getValueAsLong());
			result = this.owner.contentResolver.delete(deleteUri, null, null);
		}
		return result;
	}

	// 更新事件提醒信息
	public int updateReminder(Reminder reminder, ContentValues values) {
		int result = 0;
		if( reminder.getValue() != null ) {
			values.clear();
			CalendarProviderBase.putValue(values, "minutes", reminder.minutes);
			
			if( values.size() > 0 ) {
				Uri updateUri = ContentUris.withAppendedId(this.owner.remindersUri, reminder.getValueAsLong());
				result = this.owner.contentResolver.update(updateUri, values, null, null);
			}
		}
		return result;
	}
}
