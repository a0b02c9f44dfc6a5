package com.cydalin.mobilego.daemon.target;

/**
 * Takes a listing page by page: how many pages a total makes, the page size, each page, and an
 * error code.
 */
public interface AppListCallback {
  int nextPageSize(int total);

  int currentLimit();

  void sendPage(int index, int pageCount, DataRecord[] records);

  void sendErrorCode(int code);
}
