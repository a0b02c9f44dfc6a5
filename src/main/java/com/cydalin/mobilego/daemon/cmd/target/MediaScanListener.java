package com.cydalin.mobilego.daemon.cmd.target;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.cydalin.mobilego.daemon.target.android.impl.MediaFile;

import java.util.HashMap;

/**
 * Gets one callback per scanned path, matches it to its MediaFile, and replies with details or
 * failure.
 */
class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final MediaScanCmd  owner;
    final HashMap       results;
    int                 index = 0;
    String[]            paths;

    public MediaScanListener(MediaScanCmd owner, String[] paths, HashMap results) {
        this.owner      = owner;
        this.results    = results;
        this.index      = 0;
        this.paths      = paths;
    }

    @Override
    public void onScanCompleted(String path, Uri fileUri) {
        try {
            /* 2. 获取扫描后的文件内容信息 */
            MediaFile fileItem = (MediaFile) results.get(path);
            
            if( fileItem != null ) {
                // Found 'fileItem' by path.
            } else {
                // Can not find 'fileItem' by path, find it by index(order of scan)
                fileItem = (MediaFile) results.get(paths[index]);
            }
            
            if (fileItem == null) {
                return;
            }

            // A null uri means the scanner produced no entry, so the request gets a failure reply.
            if (fileUri == null) {
                owner.replyFailed(fileItem.getRequest(), owner.category());
                return;
            }

            owner.fillMediaFile(fileItem, fileUri);

        } catch (Exception e) {
            Log.e("MediaScaner", e.toString());
        } finally {
            // Runs on every callback, including returns and exceptions, so index counts callbacks.
            ++index;
        }
    }

}
