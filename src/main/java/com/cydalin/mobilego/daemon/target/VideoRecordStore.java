package com.cydalin.mobilego.daemon.target;

import android.net.Uri;

/**
 * The image store.
 */
public interface VideoRecordStore extends AppListManager {
  ImageItem getItem(Uri uri);
}
