package com.cydalin.mobilego.daemon.target;

/**
 * Receives a listing page by page: the data layer asks for the page count and size, then hands
 * over each page.
 */
public interface AppListCallback {
	int currentLimit();

	int nextPageSize(int total);

	void sendPage(int index, int pageCount, DataRecord[] records);

	void sendErrorCode(int code);
}
