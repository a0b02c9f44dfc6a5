/*
 * Writes one calendar alert row for an event through the owning CalendarManager's content
 * resolver, filling the caller's reusable ContentValues buffer. On success it stores the new row
 * id on the alert, marks the alert as inserted, passes its alarm time to the manager and returns
 * 1; otherwise it returns 0.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.cydalin.mobilego.daemon.target.CalendarAlert;
import com.cydalin.mobilego.daemon.target.CalendarEntity;
import com.cydalin.mobilego.daemon.target.ChangeType;

class CalendarAlarmWriter {

	final CalendarManager owner;

	CalendarAlarmWriter(CalendarManager calendarManager) {
		owner = calendarManager;
	}

	public int insertAlarm(long eventId, CalendarAlert calendarAlert,
			ContentValues contentvalues, CalendarEntity calendarEntity) {
		int value = 0;
		// The buffer is cleared first because the caller reuses it across rows, and leftover
		// columns would otherwise be written too.
		contentvalues.clear();
		CalendarProviderBase.updateColumn(contentvalues, "alarmTime",
				calendarAlert.alarmTime);
		CalendarProviderBase.updateColumn(contentvalues, "state", 0);
		CalendarProviderBase.updateColumn(contentvalues, "begin",
				calendarEntity.begin);
		CalendarProviderBase.updateColumn(contentvalues, "end",
				calendarEntity.end);
		CalendarProviderBase.updateColumn(contentvalues, "creationTime",
				System.currentTimeMillis());
		// event_id is added only after this check, so it never counts toward the size test.
		if (contentvalues.size() > 0) {
			contentvalues.put("event_id", eventId);
			Uri uri = owner.contentResolver.insert(owner.calendarAlertsUri,
					contentvalues);
			if (uri != null) {
				calendarAlert.setId(ContentUris.parseId(uri));
				calendarAlert.changeType = ChangeType.insert;
				value = 1;
				// alarmTime is parsed as a decimal long, so a non-numeric value throws here after
				// the row has already been inserted.
				owner.setEventAlarm(Long.parseLong(calendarAlert.alarmTime));
			}
		}
		return value;
	}

}
