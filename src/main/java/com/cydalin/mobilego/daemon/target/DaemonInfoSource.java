package com.cydalin.mobilego.daemon.target;

/**
 * Supplies the daemon's own version.
 */
public interface DaemonInfoSource {
	DaemonInfo getVersionInfo();
}
