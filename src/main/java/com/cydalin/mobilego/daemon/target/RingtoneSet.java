package com.cydalin.mobilego.daemon.target;

/**
 * The default ringtone, notification and alarm sounds: a media id or a file path each.
 */
public class RingtoneSet implements DataRecord {
	public String ringtone;
	public String notification;
	public String alarm;
}
