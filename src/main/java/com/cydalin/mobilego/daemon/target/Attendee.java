package com.cydalin.mobilego.daemon.target;

/**
 * An attendee of an event: its row id in value, with name and email.
 */
public class Attendee extends ChangeBase {
	public String name;
	public String email;
}
