package com.cydalin.mobilego.daemon.target;

/**
 * This app's version, as the daemon module reports it.
 */
public class DaemonInfo implements DataRecord {
	public String versionName;
	public String versionCode;
}
