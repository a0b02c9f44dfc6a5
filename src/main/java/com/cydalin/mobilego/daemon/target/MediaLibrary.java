package com.cydalin.mobilego.daemon.target;

import android.net.Uri;

/**
 * A media store the handlers list, page, edit and clear.
 */
public interface MediaLibrary {
  int update(MediaRecord item);

  int delete(MediaRecord item);

  int deleteAll();

  AppStats getStatistics();

  void listItems(PageCallback cb);

  MediaRecord[] getAllItems();

  MediaRecord getItem(Uri uri);
}
