/*
 * Holds an event's title, description and location beside its owning CalendarManager.
 */
package com.cydalin.mobilego.daemon.target.android;

public class EventDetails {

	public String title;
	public String description;
	public String location;
	final CalendarManager owner;

	public EventDetails(CalendarManager calendarManager) {
		owner = calendarManager;
	}
}
