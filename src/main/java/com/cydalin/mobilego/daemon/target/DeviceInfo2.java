package com.cydalin.mobilego.daemon.target;

/**
 * Whether the notification service runs, pushed under deviceinfo.
 */
public class DeviceInfo2 implements DataRecord {
	public boolean isRunning;
}
