/*
 * Runs the owning service's daemon loop and, when runLoop returns a negative code, logs it and
 * stops the service.
 */
package com.cydalin.mobilego;

import com.cydalin.mobilego.daemon.log.Logger;

class DaemonInitTask implements Runnable{
	final DaemonService service;

	DaemonInitTask(DaemonService service) {
		this.service = service;
	}

	@Override
	public void run() {
		int ret = this.service.daemon.runLoop();
        if(ret < 0){
           Logger.info("DaemonService::onCreate, Daemon init failed.");

            this.service.stopSelf();
        }
	}
}
