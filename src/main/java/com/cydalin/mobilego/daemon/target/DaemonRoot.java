package com.cydalin.mobilego.daemon.target;

/**
 * Whether the daemon can run commands as root, as the root manager answered.
 */
public class DaemonRoot implements DataRecord {
	public String isRoot;
}
