/*
 * Told of each queued file's scan result Uri, or of its timeout.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.net.Uri;

import com.cydalin.mobilego.daemon.target.android.impl.MediaFile;

public interface ScanListener {
	void onScanCompleted(MediaFile entry, Uri uri);
	public void onScanFailed(MediaFile entry) ;
}
