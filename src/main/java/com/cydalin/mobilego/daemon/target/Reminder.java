package com.cydalin.mobilego.daemon.target;

/**
 * A reminder of an event: its row id in value, and the minutes before the event.
 */
public class Reminder extends ChangeBase {
	public String minutes;
}
