/*
 * Forwards each connection-change event, with its connection type and device name, unchanged to
 * DaemonService.setServiceForeground on the service given at construction.
 */
package com.cydalin.mobilego;

import com.cydalin.mobilego.daemon.ConnectionListener;
import com.cydalin.mobilego.daemon.ConnectionType;

class DaemonServiceCallback implements ConnectionListener {
    final DaemonService service;
    
	DaemonServiceCallback(DaemonService service) {
		this.service = service;
	}

	@Override
	public void onConnectionChanged(ConnectionType mode, String deviceName) {
        this.service.setServiceForeground(mode, deviceName);
	}
}
