package com.cydalin.mobilego.daemon.target;

/**
 * The kind of row a data member or item is: a raw contact and its data rows, a contact group, an
 * SMS, and a calendar, its events and their reminders.
 */
public enum TargetType {
	contact, data, group, sms, calander, event, reminder
}
