package com.cydalin.mobilego.daemon;

/**
 * What the service's binder asks of the connection service.
 */
interface ServiceCallbacks {
	int stop();

	ConnectionType getConnectionType();

	boolean isConnected();
}
