package com.cydalin.mobilego;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalin.mobilego.daemon.log.Logger;

/**
 * Stops the daemon service, and with it every session, when the phone shuts down.
 */
class ShutdownReceiver extends BroadcastReceiver {
	final DaemonService service;

	ShutdownReceiver(DaemonService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
			Logger.info("DaemonService: shutdown, stopping the service.");
			context.stopService(new Intent(context, DaemonService.class));
		}
	}
}
