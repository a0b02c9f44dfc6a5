package com.cydalin.mobilego.daemon.target;

import android.database.Cursor;

/**
 * Opens the cursor of a listing and turns each of its rows into a record (null skips the row).
 */
public interface CursorReader {
	Cursor openCursor();

	DataRecord readRecord(Cursor cursor);
}
