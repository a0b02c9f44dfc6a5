package com.cydalin.mobilego.daemon.target;

import android.net.Uri;

/**
 * The video store.
 */
public interface VideoLibrary extends MediaLibrary {
  VideoItem getItem(Uri uri);
}
