package com.cydalin.mobilego.daemon.cmd.target;

import android.net.Uri;

import com.cydalin.mobilego.daemon.target.android.a.ScanEntry;

/**
 * Routes scan callbacks to the command; a null uri counts as a failure and gets an error reply.
 */
class ScanListener implements com.cydalin.mobilego.daemon.target.android.ScanListener {
  final MediaScannerCommand cmd;

  ScanListener(MediaScannerCommand cmd) {
    this.cmd = cmd;
  }

  @Override
  public void onScanFailed(ScanEntry entry) {
    // Replies to the request stored on the entry, not to the one being handled now.
    cmd.replyError(entry.getRequest(), cmd.getType());
  }

  @Override
  public void onScanCompleted(ScanEntry entry, Uri uri) {
    if (uri == null)
      onScanFailed(entry);
    else
      cmd.handleUri(entry, uri);
  }
}
