package com.cydalin.mobilego.daemon.target;

/**
 * The calendar and event stores the calendar handlers use: calendars (CalendarAccess) and events
 * (CalendarManager). Counts are rows written, read or removed; 0 means nothing was done.
 */
public interface CalendarDataSource {
	int add(DataRecord record);

	int addAll(DataRecord[] records);

	int update(DataRecord record);

	int remove(DataRecord record);

	int removeAll();

	DataRecord[] getAll();

	int count();

	/** Sends the records page by page through the callback; false when there is nothing to send. */
	boolean queryPaged(PageCallback callback);
}
