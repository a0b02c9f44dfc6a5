/*
 * Calendar attendee record that adds a name and a value string to BaseEntity.
 */
package com.cydalin.mobilego.daemon.target;

public class CalendarAttendee extends BaseEntity {
	public String name;
	public String value;
}
