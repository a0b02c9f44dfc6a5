package com.cydalin.mobilego.daemon;

/**
 * Told when a connection is made, so that the service can go to the foreground.
 */
public interface ConnectionListener {
	void onConnectionChanged(ConnectionType type, String deviceName);
}
