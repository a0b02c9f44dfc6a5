/*
 * Holds one calendar or event as plain string fields, plus untyped lists of reminders, alerts and
 * attendees that callers fill and read directly. The add methods create each list lazily, so a
 * list stays null until its first element is added. copyInserted builds a copy that carries only
 * the identifiers of what was just inserted, for the event itself and for its children.
 */
package com.cydalin.mobilego.daemon.target;

import java.util.ArrayList;

public class CalendarEntity extends BaseEntity {
	public String accountName;
	public String displayName;
	public String visible;
	public String canModifyTimeZone;
	public String timeZone;
	
	public String color;
	
	public String accountType;
	
	public String dirty;
	public String syncEvents;
	public String description;
	public String location;
	public String eventId;
	public String organizer;
	public String startTime;
	public String endTime;
	public String allDay;
	public String accessLevel;
	public String duration;
	public String syncId;
	
	public String eventTimezone;
	public String deleted;
	public String hasAlarm;
	public String hasAttendeeData;
	public String name;
	
	public String ownerAccount;
	public String canOrganizerRespond;
	
	public ArrayList reminders;
	public ArrayList alerts;
	public ArrayList attendees;
	
	public String recurrenceRule;
	
	/**
	 * Returns null when neither the entity nor any reminder or attendee is marked insert. Example:
	 * an updated event with one inserted reminder gives len 1, so the copy holds that reminder's
	 * sourceId and id plus the event id.
	 */
	public CalendarEntity copyInserted() {
		int len = 0;
		CalendarEntity one = new CalendarEntity();
		if(changeType==ChangeType.insert) {
			one.syncId=this.syncId;
			one.sourceId = this.sourceId;
			one.id = this.id;
			one.changeType = this.changeType;
			len++;
		}
		if(this.reminders!=null) {
			for(CalendarReminder cr : (ArrayList<CalendarReminder>)this.reminders) {
				if(cr.changeType!=ChangeType.insert)
					continue;
				CalendarReminder cr2 = new CalendarReminder();
				cr2.sourceId = cr.sourceId;
				cr2.id = cr.id;
				one.addReminder(cr2);
				len++;
			}
		}
		if(this.attendees!=null) {
			for(CalendarAttendee ca : (ArrayList<CalendarAttendee>)this.attendees) {
				if(ca.changeType!=ChangeType.insert)
					continue;
				CalendarAttendee ca2 = new CalendarAttendee();
				ca2.sourceId = ca.sourceId;
				ca2.id = ca.id;
				one.addAttendee(ca2);
				len++;
			}
		}
		// An updated event is not counted by itself; its id is carried only when at least one
		// child insert was found.
		if(this.changeType==ChangeType.update && len>0) {
			one.id = this.id;
		}
		return len>0?one:null;
	}
	
	public void addReminder(CalendarReminder cr2) {
		if(reminders==null)
			reminders = new ArrayList();
		reminders.add(cr2);
	}
	
	public void addAlert(CalendarAlert ca) {
		if(alerts==null)
			alerts = new ArrayList();
		alerts.add(ca);
	}
	
	public void addAttendee(CalendarAttendee ca) {
		if(attendees==null)
			attendees = new ArrayList();
		attendees.add(ca);
	}
}
