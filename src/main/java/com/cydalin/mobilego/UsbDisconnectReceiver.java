package com.cydalin.mobilego;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalin.mobilego.daemon.util.LogUtil;
import com.cydalin.mobilego.daemon.ConnectionMode;

/**
 * Stops the daemon service when the device leaves USB mass-storage mode during a USB connection.
 */
class UsbDisconnectReceiver extends BroadcastReceiver {
	final DaemonService service;

	UsbDisconnectReceiver(DaemonService service) {
		this.service = service;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(Intent.ACTION_UMS_DISCONNECTED)) {
        	LogUtil.info("DaemonService:registerDmsDisMountReciver, receive Broadcast Action: The device has exited USB Mass Storage mode.");

        	// Wi-Fi sessions are left running, since only a USB link depends on the cable.
        	if (service.daemon.getConnectionMode() == ConnectionMode.USB) {

        		// This intent has no package set, unlike the one used to start the service in
        		// AndroidDaemon.
        		Intent i = new Intent("com.cydalin.mobilego.connector.daemon_service");
        		context.stopService(i);
        	}
        }
    }
}
