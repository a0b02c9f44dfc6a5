package com.cydalin.mobilego.daemon.target;

import java.util.ArrayList;

/**
 * An alarm the desktop sets: hour and minutes, the repeat days (Integer), its label and sound.
 */
public class AlarmClockTarget implements DataRecord {
	public ArrayList days;
	public String message;
	public String hour;
	public String minutes;
	public String ringtone;
	public boolean vibrate;
	public boolean silent;
}
