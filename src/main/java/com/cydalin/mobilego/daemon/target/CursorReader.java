package com.cydalin.mobilego.daemon.target;

import android.database.Cursor;

/**
 * Opens a cursor and reads one record from its current row.
 */
public interface CursorReader {
  Cursor openCursor();

  DataRecord readRecord(Cursor cursor);
}
