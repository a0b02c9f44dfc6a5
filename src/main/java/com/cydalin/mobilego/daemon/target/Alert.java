package com.cydalin.mobilego.daemon.target;

/**
 * An alert of an event: its id in value, and the time it goes off, in milliseconds.
 */
public class Alert extends ChangeBase {
	public String alarmTime;
}
