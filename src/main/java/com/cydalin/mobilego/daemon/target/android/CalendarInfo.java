package com.cydalin.mobilego.daemon.target.android;

/**
 * A calendar as CalendarManager lists it with its events: display name and account.
 */
class CalendarInfo {
	final CalendarManager owner;
	public String displayName;
	public String accountName;
	public String accountType;

	CalendarInfo(CalendarManager owner) {
		this.owner = owner;
	}
}
