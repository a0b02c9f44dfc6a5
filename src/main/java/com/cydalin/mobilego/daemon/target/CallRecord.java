package com.cydalin.mobilego.daemon.target;

/**
 * The number of a call the desktop asks the phone to place.
 */
public class CallRecord implements DataRecord {
	public String number;
}
