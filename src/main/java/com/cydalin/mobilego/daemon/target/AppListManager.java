package com.cydalin.mobilego.daemon.target;

import android.net.Uri;

/**
 * A media store the handlers list, page, edit and clear.
 */
public interface AppListManager {
  int update(AppItem item);

  int delete(AppItem item);

  int deleteAll();

  AppStats getStatistics();

  void listItems(PageCallback cb);

  AppItem[] getAllItems();

  AppItem getItem(Uri uri);
}
