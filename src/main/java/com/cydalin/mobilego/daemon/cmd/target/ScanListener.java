package com.cydalin.mobilego.daemon.cmd.target;

import android.net.Uri;

import com.cydalin.mobilego.daemon.target.android.impl.MediaFile;

/**
 * Routes scan callbacks to the command; a null uri counts as a failure and gets an error reply.
 */
class ScanListener implements com.cydalin.mobilego.daemon.target.android.ScanListener {
  final MediaScannerCommand cmd;

  ScanListener(MediaScannerCommand cmd) {
    this.cmd = cmd;
  }

  @Override
  public void onScanFailed(MediaFile entry) {
    // Replies to the request stored on the entry, not to the one being handled now.
    cmd.replyError(entry.getRequest(), cmd.category());
  }

  @Override
  public void onScanCompleted(MediaFile entry, Uri uri) {
    if (uri == null)
      onScanFailed(entry);
    else
      cmd.handleUri(entry, uri);
  }
}
