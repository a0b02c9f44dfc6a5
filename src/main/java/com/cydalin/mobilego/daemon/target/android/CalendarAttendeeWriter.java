/*
 * Inserts, updates and deletes attendee rows at the manager's attendees URI through its content
 * resolver. Insert returns 1 or 0. Update and delete return the provider's count of affected rows.
 * Nothing is written when the buffer holds no name or email column after filling, or, for update
 * and delete, when the attendee has no id value.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.cydalin.mobilego.daemon.target.CalendarAttendee;
import com.cydalin.mobilego.daemon.target.ChangeType;

class CalendarAttendeeWriter {

	final CalendarManager owner;

	CalendarAttendeeWriter(CalendarManager calendarManager) {
		owner = calendarManager;
	}

	public int insertAttendee(long eventId,
			CalendarAttendee calendarAttendee,
			ContentValues contentvalues) {
		int value = 0;
		contentvalues.clear();
		CalendarProviderBase.updateColumn(contentvalues, "attendeeName",
				calendarAttendee.attendeeName);
		CalendarProviderBase.updateColumn(contentvalues, "attendeeEmail",
				calendarAttendee.attendeeEmail);
		// The insert runs only if the name or email step left a column in the buffer; event_id
		// then links the row to its event.
		if (contentvalues.size() > 0) {
			contentvalues.put("event_id", eventId);
			Uri uri = owner.contentResolver.insert(owner.attendeesUri,
					contentvalues);
			// A null URI means no row was created, so the attendee keeps its old id and change
			// type and 0 is returned.
			if (uri != null) {
				calendarAttendee.setId(ContentUris.parseId(uri));
				calendarAttendee.changeType = ChangeType.insert;
				value = 1;
			}
		}
		return value;
	}

	public int deleteAttendee(CalendarAttendee calendarAttendee) {
		int value = 0;
		// Without an id value there is no row URI to address, so 0 is returned and the provider is
		// not called.
		if (calendarAttendee.getIdValue() != null) {
			Uri uri = ContentUris.withAppendedId(owner.attendeesUri,
					calendarAttendee.getId());
			value = owner.contentResolver.delete(uri, null,
					null);
		}
		return value;
	}

	public int updateAttendee(
			CalendarAttendee calendarAttendee,
			ContentValues contentvalues) {
		int value = 0;
		if (calendarAttendee.getIdValue() != null) {
			contentvalues.clear();
			CalendarProviderBase.updateColumn(contentvalues, "attendeeName",
					calendarAttendee.attendeeName);
			CalendarProviderBase.updateColumn(contentvalues, "attendeeEmail",
					calendarAttendee.attendeeEmail);
			// event_id is not set here, so an update never moves the attendee to another event.
			if (contentvalues.size() > 0) {
				Uri uri = ContentUris.withAppendedId(
						owner.attendeesUri, calendarAttendee.getId());
				value = owner.contentResolver.update(uri,
						contentvalues, null, null);
			}
		}
		return value;
	}

}
