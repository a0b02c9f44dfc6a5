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
		MediaFile entry;
		synchronized (owner.pending) {
			// Only the head is being scanned: a late result for an entry the timeout already
			// failed is dropped.
			if (owner.pending.isEmpty() || !path.equals(owner.pending.peek().getPath()))
				return;
			// Clears the timeout before advancing so it cannot also poll and fail this entry.
			owner.cancelTimeout();
			entry = owner.pending.poll();
		}

		if (entry != null && owner.listener != null) {
			owner.listener.onScanCompleted(entry, uri);
		}

		owner.scanNext();
	}
}
