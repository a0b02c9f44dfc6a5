/*
 * Inserts, updates and deletes reminder rows at the manager's reminders URI, writing only the
 * minutes column. Insert returns 1 or 0, and update and delete return the provider's count of
 * affected rows. A successful insert copies the new row id back onto the reminder.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.cydalin.mobilego.daemon.target.CalendarReminder;
import com.cydalin.mobilego.daemon.target.ChangeType;

class CalendarReminderWriter {

	final CalendarManager owner;

	CalendarReminderWriter(CalendarManager calendarManager) {
		owner = calendarManager;
	}

	public int insertReminder(long eventId,
			CalendarReminder calendarReminder,
			ContentValues contentvalues) {
		int value = 0;
		// Clearing drops columns left from an earlier use of the shared buffer.
		contentvalues.clear();
		CalendarProviderBase.putValue(contentvalues, "minutes",
				calendarReminder.minutes);
		// If the buffer is still empty after putValue, nothing is inserted and 0 comes back.
		if (contentvalues.size() > 0) {
			contentvalues.put("event_id", eventId);
			Uri uri = owner.contentResolver.insert(owner.remindersUri,
					contentvalues);
			if (uri != null) {
				// ContentUris.parseId reads the new row id from the last segment of the returned
				// URI.
				calendarReminder.setId(ContentUris.parseId(uri));
				calendarReminder.changeType = ChangeType.insert;
				value = 1;
			}
		}
		return value;
	}

	public int deleteReminder(CalendarReminder calendarReminder) {
		int value = 0;
		// Delete and update address the row by its id, so a reminder with no id value is skipped
		// and 0 is returned.
		if (calendarReminder.getIdValue() != null) {
			Uri uri = ContentUris.withAppendedId(owner.remindersUri,
					calendarReminder.getId());
			value = owner.contentResolver.delete(uri, null,
					null);
		}
		return value;
	}

	public int updateReminder(
			CalendarReminder calendarReminder,
			ContentValues contentvalues) {
		int value = 0;
		if (calendarReminder.getIdValue() != null) {
			contentvalues.clear();
			CalendarProviderBase.putValue(contentvalues, "minutes",
					calendarReminder.minutes);
			if (contentvalues.size() > 0) {
				Uri uri = ContentUris.withAppendedId(owner.remindersUri,
						calendarReminder.getId());
				value = owner.contentResolver.update(uri,
						contentvalues, null, null);
			}
		}
		return value;
	}

}
