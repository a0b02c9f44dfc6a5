package com.cydalin.mobilego.daemon.target;

import android.net.Uri;

/**
 * The video store.
 */
public interface MediaProvider extends AppListManager {
  VideoItem getItem(Uri uri);
}
