package com.cydalin.mobilego.daemon.target;

/**
 * Receives a list page by page (PageResponder): the data layer asks how many pages a total makes
 * and how many records a page holds, then sends each page.
 */
public interface PageCallback {
	int pageSize();

	int pageCount(int total);

	void sendPage(int index, int pageCount, DataRecord[] records);

	void sendErrorCode(int code);
}
