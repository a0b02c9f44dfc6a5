package com.cydalin.mobilego.daemon.target.android;

import android.net.Uri;

import com.cydalin.mobilego.daemon.target.android.media.ScanEntry;

/**
 * Each queued entry gets exactly one of these calls.
 */
public interface ScanListener {
	void onScanCompleted(ScanEntry entry, Uri uri);
	public void onScanFailed(ScanEntry entry) ;
}
