/*
 * Receives media scan callbacks on behalf of the file command manager, and both the completion and
 * failure handlers do nothing, so scan results are ignored.
 */
package com.cydalin.mobilego.daemon.cmd.target;

import android.net.Uri;

import com.cydalin.mobilego.daemon.target.android.ScanListener;
import com.cydalin.mobilego.daemon.target.android.impl.MediaFile;

class TargetCallback implements ScanListener {
    final FileCmdManager owner;

    TargetCallback(FileCmdManager owner) {
        this.owner = owner;
    }


    @Override
    public void onScanCompleted(MediaFile entry, Uri uri) {
    }

    @Override
    public void onScanFailed(MediaFile entry) {
    }
}
