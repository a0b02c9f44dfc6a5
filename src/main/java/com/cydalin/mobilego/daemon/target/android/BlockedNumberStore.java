package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BlockedNumberContract.BlockedNumbers;

import com.cydalin.mobilego.daemon.target.BlockRecord;
import com.cydalin.mobilego.daemon.target.BlockedStore;
import com.cydalin.mobilego.daemon.target.DataRecord;

import java.util.ArrayList;

/**
 * The blocked list over the platform's blocked numbers provider. Each record's value holds the row
 * _id.
 */
public class BlockedNumberStore implements BlockedStore {
	private final ContentResolver contentResolver;

	public BlockedNumberStore(Context context) {
		this.contentResolver = context.getContentResolver();
	}

	@Override
	public int add(BlockRecord record) {
		ContentValues values = new ContentValues();
		values.put(BlockedNumbers.COLUMN_ORIGINAL_NUMBER, record.number);
		Uri uri = contentResolver.insert(BlockedNumbers.CONTENT_URI, values);
		if (uri == null) {
			return 0;
		}
		record.setValue(ContentUris.parseId(uri));
		return 1;
	}

	@Override
	public int remove(BlockRecord record) {
		return contentResolver.delete(BlockedNumbers.CONTENT_URI, BlockedNumbers.COLUMN_ID + "=?",
				new String[] { record.value });
	}

	@Override
	public int removeAll() {
		return contentResolver.delete(BlockedNumbers.CONTENT_URI, null, null);
	}

	@Override
	public DataRecord[] getAll() {
		ArrayList<BlockRecord> list = new ArrayList<BlockRecord>();
		Cursor c = contentResolver.query(BlockedNumbers.CONTENT_URI, new String[] {
				BlockedNumbers.COLUMN_ID, BlockedNumbers.COLUMN_ORIGINAL_NUMBER }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				BlockRecord record = new BlockRecord();
				record.setValue(c.getLong(0));
				record.number = c.getString(1);
				list.add(record);
			}
			c.close();
		}
		return list.toArray(new BlockRecord[0]);
	}
}
