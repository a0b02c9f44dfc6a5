package com.cydalin.mobilego.daemon.target;

/**
 * Whether the notification service runs, pushed under deviceinfo.
 */
public class NotifyServiceState implements DataRecord {
	public boolean isRunning;
}
