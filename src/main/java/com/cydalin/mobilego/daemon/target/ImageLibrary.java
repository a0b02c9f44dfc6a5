package com.cydalin.mobilego.daemon.target;

import android.net.Uri;

/**
 * The image store.
 */
public interface ImageLibrary extends MediaLibrary {
  ImageItem getItem(Uri uri);
}
