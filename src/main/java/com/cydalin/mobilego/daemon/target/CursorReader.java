package com.cydalin.mobilego.daemon.target;

import android.database.Cursor;

/**
 * Opens a query and turns each of its rows into a record (null skips the row).
 */
public interface CursorReader {
	Cursor openCursor();

	DataRecord readRecord(Cursor cursor);
}
