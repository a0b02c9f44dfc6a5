/*
 * Stops DaemonService when the device leaves USB Mass Storage mode, but only while the daemon's
 * active connection type is USB; other actions and types are ignored.
 */
package com.cydalin.mobilego;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.ConnectionType;

class UsbDisconnectReceiver extends BroadcastReceiver {
	final DaemonService service;

	UsbDisconnectReceiver(DaemonService service) {
		this.service = service;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(Intent.ACTION_UMS_DISCONNECTED)) {
        	Logger.info("DaemonService:registerDmsDisMountReciver, receive Broadcast Action: The device has exited USB Mass Storage mode.");

        	if (service.daemon.getActiveConnectionType() == ConnectionType.USB) {

        		// The stop goes through the receiving context with an explicit intent naming
        		// DaemonService, not through the held service reference.
        		Intent i = new Intent(context, DaemonService.class);
        		context.stopService(i);
        	}
        }
    }
}
