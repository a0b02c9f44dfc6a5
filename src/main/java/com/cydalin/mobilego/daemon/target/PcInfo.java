package com.cydalin.mobilego.daemon.target;

/**
 * The desktop's own details, as it tells them to the phone.
 */
public class PcInfo implements DataRecord {
	public String name;
}
