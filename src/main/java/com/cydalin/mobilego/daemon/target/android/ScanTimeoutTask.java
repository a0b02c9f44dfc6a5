/*
 * Fires when a scan runs past 10 seconds: it cancels itself, removes the queue head, reports it
 * through onScanFailed, and has the queue move on to the next file.
 */
package com.cydalin.mobilego.daemon.target.android;

import java.util.TimerTask;

import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.target.android.impl.MediaFile;

class ScanTimeoutTask extends TimerTask {

	final MediaScanQueue owner;
	static final int MAXIUM_TIME_MILLIS = 10 * 1000;

	ScanTimeoutTask(MediaScanQueue context) {
		this.owner = context;
	}

	@Override
	public void run() {
		Logger.log("MediaScanner TimeOut");
		owner.cancelTimeout();
		MediaFile entry;
		synchronized (owner.pending) {
			entry = owner.pending.poll();
		}
		if (entry != null && owner.listener != null) {
			owner.listener.onScanFailed(entry);
		}

		owner.scanNext();
	}

}
