package com.cydalin.mobilego.daemon.target;

import android.net.Uri;

/**
 * The audio store.
 */
public interface AudioLibrary extends MediaLibrary {
  AudioItem getItem(Uri uri);
}
