/*
 * Base for writers that map one kind of contact entity to rows of the contacts Data table; each
 * subclass supplies the MIME type and fills ContentValues through fillValues. applyOperations
 * writes rows directly, choosing insertData, updateData or deleteData by each entity's changeType.
 * The two addInsert methods instead queue ContentProviderOperation inserts and collect the
 * accepted entities in a parallel list. The ContentValues passed in is reused and cleared at each
 * step.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.util.Log;

import com.cydalin.mobilego.daemon.target.BaseEntity;
import com.cydalin.mobilego.daemon.target.ChangeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ContactDataWriter {
	/**
	 * Owning manager whose contentResolver every direct write uses.
	 */
	final AndroidContactManager owner;

	protected ContactDataWriter(AndroidContactManager owner) {
		this.owner = owner;
	}

	protected abstract String getMimeType();

	/**
	 * Returns null without inserting when fillValues rejects the entity, or when the provider
	 * returns no URI; on success the entity gets the new id and is marked insert.
	 */
	public Uri insertData(long rawContactId, BaseEntity one, ContentValues values) {
		values.clear();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		String mimeType = getMimeType();
		values.put(Data.MIMETYPE, mimeType);

		if (isMotorolaDevice()) {
			if (mimeType == GroupMembership.CONTENT_ITEM_TYPE) {
			}
		}

		if (!fillValues(one, values))
			return null;

		Uri uri = owner.contentResolver.insert(Data.CONTENT_URI, values);
		if (uri != null) {
			one.setId(ContentUris.parseId(uri));
			one.changeType = ChangeType.insert;

		}

		return uri;

	}

	protected abstract boolean fillValues(BaseEntity one, ContentValues values);

	/**
	 * Sends whatever fillValues put in values to the row with the entity's id; the entity is
	 * marked update only when a row changed.
	 */
	public int updateData(BaseEntity one, ContentValues values) {
		values.clear();
		fillValues(one, values);

		Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, one.getId());
		int count = owner.contentResolver.update(uri, values, null, null);
		if (count > 0)
			one.changeType = ChangeType.update;
		return count;

	}

	/**
	 * An entity without an id returns 0 without touching the provider; otherwise it is marked
	 * delete only when a row was removed.
	 */
	public int deleteData(BaseEntity one) {
		int count = 0;

		if (one.getIdOrNull() == null) {
			return count;
		}

		Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, one.getId());
		count = owner.contentResolver.delete(uri, null, null);
		if (count > 0)
			one.changeType = ChangeType.delete;

		return count;

	}

	/**
	 * Sums 1 per successful insert plus the counts reported for updates and deletes. A null
	 * changeType throws NullPointerException at the switch.
	 */
	public int applyOperations(long rawContactId, ArrayList alist,
			ContentValues values) {
		int count = 0;
		if (alist == null || alist.size() <= 0)
			return count;

		for (int i = 0; i < alist.size(); i++) {
			BaseEntity one = (BaseEntity) alist.get(i);

			values.clear();
			switch (one.changeType) {
			case insert:
				if (insertData(rawContactId, one, values) != null)
					++count;
				break;
			case update:
				count += updateData(one, values);
				break;
			case delete:
				count += deleteData(one);
				break;

			}
		}

		return count;

	}

	public void addInsertOperations(long rawContactId, ArrayList alist,
			ArrayList operations, ArrayList alist2) {
		if (alist == null || alist.size() <= 0)
			return;

		ContentValues values = new ContentValues();
		String mimeType = getMimeType();
		for (int i = 0; i < alist.size(); i++) {
			BaseEntity one = (BaseEntity) alist.get(i);
			// values is cleared for each entity, and one that fillValues rejects is skipped, so
			// alist2 keeps entities in the same order as operations.
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, mimeType);
			if (!fillValues(one, values))
				continue;
			alist2.add(one);

			operations.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI).withValues(values).build());

		}

	}

	/**
	 * Single-entity form of addInsertOperations that reuses the caller's values; a rejected entity
	 * is added to neither list.
	 */
	public void addInsertOperation(long rawContactId, BaseEntity one,
			ContentValues values, ArrayList operations, ArrayList alist2) {
		values.clear();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		String mimeType = getMimeType();
		values.put(Data.MIMETYPE, mimeType);
		if (isMotorolaDevice()) {
			if (mimeType == GroupMembership.CONTENT_ITEM_TYPE) {
			}
		}
		if (!fillValues(one, values))
			return;

		alist2.add(one);
		operations.add(ContentProviderOperation
				.newInsert(Data.CONTENT_URI).withValues(values).build());

	}

	/**
	 * Logs the manufacturer at error level on each call, then compares it ignoring case.
	 */
	private boolean isMotorolaDevice() {
		String manufacturer = Build.MANUFACTURER;
		Log.e("Group", manufacturer);
		if (manufacturer.equalsIgnoreCase("motorola")) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the first entry whose String value equals value, or null. With duplicate values,
	 * HashMap iteration order decides which entry is returned.
	 */
	protected Map.Entry findEntryByValue(HashMap map, String value) {
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (((String) entry.getValue()).equals(value))
				return entry;
		}

		return null;
	}
}
