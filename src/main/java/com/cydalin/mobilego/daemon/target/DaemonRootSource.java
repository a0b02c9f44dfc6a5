package com.cydalin.mobilego.daemon.target;

/**
 * The daemonroot module's data layer.
 */
public interface DaemonRootSource {
	DaemonRoot getSystemInfo();
}
