package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.cydalin.mobilego.daemon.target.Alert;
import com.cydalin.mobilego.daemon.target.ChangeType;
import com.cydalin.mobilego.daemon.target.CalendarChange;

class EventAlarmWriter {
	final CalendarManager owner;
	EventAlarmWriter(CalendarManager owner) {
		this.owner = owner;
	}
	
	/**
	 * values is a shared buffer and is cleared first. The event's begin and end come from
	 * event.startTime and event.endTime. On success the alert gets the new row id and a reminder is
	 * scheduled, so alarmTime must parse as a long.
	 */
	public int insertAlarm(long eventId, Alert alert, ContentValues values, CalendarChange event) {
		int result = 0;
		values.clear();
		CalendarProviderBase.putValue(values, "alarmTime" , alert.alarmTime );
		// State 0 (not fired) makes the alarm active at once.
		CalendarProviderBase.putValue(values, "state", Integer.valueOf(0)); //设置为not-fired状态，直接生效
		CalendarProviderBase.putValue(values, "begin", event.startTime);
		CalendarProviderBase.putValue(values, "end", event.endTime);
		CalendarProviderBase.putValue(values, "creationTime", Long.valueOf(System.currentTimeMillis())); //duplicate the creationTime with current time
		if( values.size() > 0 ) {
			values.put("event_id", Long.valueOf(eventId));
			Uri newLinkUri = this.owner.contentResolver.insert(this.owner.calendarAlertsUri, values);
			if( newLinkUri != null ) {
				result = 1;
				alert.setValue(ContentUris.parseId(newLinkUri));
				alert.operation = ChangeType.insert;
				this.owner.scheduleReminder(Long.parseLong(alert.alarmTime));
			}
		}
		
		return result;
	}
}
