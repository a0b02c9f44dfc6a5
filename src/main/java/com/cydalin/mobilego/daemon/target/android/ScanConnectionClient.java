package com.cydalin.mobilego.daemon.target.android;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.cydalin.mobilego.daemon.target.android.impl.MediaFile;

class ScanConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {

	final MediaScanQueue owner;

	ScanConnectionClient(MediaScanQueue context) {
		this.owner = context;
	}

	@Override
	public void onMediaScannerConnected() {
		owner.scanNext();
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Clears the timeout before advancing so it cannot also poll and fail this entry.
		owner.cancelTimeout();
		MediaFile entry;
		synchronized (owner.pending) {
			// Reports the head of the queue; the path passed in by the scanner is not matched
			// against it.
			entry = owner.pending.poll();
		}

		if (entry != null && owner.listener != null) {
			owner.listener.onScanCompleted(entry, uri);
		}

		owner.scanNext();
	}
}
