package com.cydalin.mobilego.daemon.target;

/**
 * The browser's bookmarks.
 */
public interface BookmarkStore {
	int deleteAll();

	int insertRecord(DataRecord record);

	int insertRecords(DataRecord[] records);

	int updateRecord(DataRecord record);

	int deleteRecord(DataRecord record);

	DataRecord[] getRecords();
}
