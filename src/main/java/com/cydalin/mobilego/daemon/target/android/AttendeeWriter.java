/*
 * Writes an event's attendee rows through the owning CalendarManager's content resolver and
 * attendees Uri. The attendee's provider row id comes from getValue. Insert sets that id from the
 * Uri the provider returns and marks the attendee as inserted. Delete and update return 0 without
 * touching the provider when the id is null. The caller's ContentValues is reused as a scratch
 * buffer and cleared first, so it must not hold anything the caller still needs.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.cydalin.mobilego.daemon.target.Attendee;
import com.cydalin.mobilego.daemon.target.ChangeType;

class AttendeeWriter {
	final CalendarManager owner;
	AttendeeWriter(CalendarManager owner) {
		this.owner = owner;
	}
	
	public int insertAttendee(long eventId, Attendee attendee, ContentValues values) {
		int result = 0;
		values.clear();
		CalendarProviderBase.putValue(values, "attendeeName", attendee.name);
		CalendarProviderBase.putValue(values, "attendeeEmail", attendee.email);
		// putValue skips null fields but stores an empty string as an explicit null, so an
		// attendee named "" with no email still produces a row; only when both fields are null is
		// nothing inserted and 0 returned.
		if( values.size() > 0 ) {
			values.put("event_id", Long.valueOf(eventId));
			Uri newLinkUri = this.owner.contentResolver.insert(this.owner.attendeesUri, values);
			if( newLinkUri != null ) {
				result = 1;
				attendee.setValue(ContentUris.parseId(newLinkUri));
				attendee.operation = ChangeType.insert;
			}
		}
		return result;
	}
	
	// 删除参与者
	public int deleteAttendee(Attendee attendee) {
		int result = 0;
		if( attendee.getValue() != null ) {
			Uri deleteUri = ContentUris.withAppendedId(this.owner.attendeesUri, attendee.getValueAsLong());
			result = this.owner.contentResolver.delete(deleteUri, null, null);
		}
		return result;
	}
	
	// 更新事件参与者信息
	public int updateAttendee(Attendee attendee, ContentValues values) {
		int result = 0;
		if( attendee.getValue() != null ) {
			values.clear();
			CalendarProviderBase.putValue(values, "attendeeName", attendee.name);
			CalendarProviderBase.putValue(values, "attendeeEmail", attendee.email);
			if( values.size() > 0 ) {
				Uri updateUri = ContentUris.withAppendedId(this.owner.attendeesUri, attendee.getValueAsLong());
				result = this.owner.contentResolver.update(updateUri, values, null, null);
			}
		}
		return result;
	}
}
