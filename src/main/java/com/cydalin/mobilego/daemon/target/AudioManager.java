package com.cydalin.mobilego.daemon.target;

import android.net.Uri;

/**
 * The audio store.
 */
public interface AudioManager extends AppListManager {
  AudioItem getItem(Uri uri);
}
