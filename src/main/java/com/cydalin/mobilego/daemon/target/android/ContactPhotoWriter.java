/*
 * Writes a contact's photo as a row in the contacts Data table, using the content resolver of the
 * owning AndroidContactTarget. The PhotoChange value holds the data row id: insert sets it from
 * the new row's URI, and update and delete use it to address that row. Each successful call
 * records its change type on the PhotoChange.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.cydalin.mobilego.daemon.target.ChangeType;
import com.cydalin.mobilego.daemon.target.PhotoChange;

/**
 * Inserts, updates and deletes contact photo data rows for the owning target's resolver.
 */
class ContactPhotoWriter {
    /**
     * Shared with the owning target; only its content resolver is used here.
     */
    final AndroidContactTarget owner;

    ContactPhotoWriter(AndroidContactTarget contactTarget) {
        this.owner = contactTarget;
    }

    public int delete(PhotoChange icon) {
        int count = 0;
        if ((icon != null) && (icon.getValue() != null)) {
            long dataId = icon.getValueAsLong();
            // The stored value is the photo's data row id, so a value of 7 deletes Data row 7.
            Uri deleteUri = ContentUris.withAppendedId(android.provider.ContactsContract.Data.CONTENT_URI, dataId);
            count = this.owner.contentResolver.delete(deleteUri, null, null);
            if (count > 0) {
                icon.operation = ChangeType.delete;
            } else if (count == 0) {
                // A photo that is already gone counts as deleted
                count = 1;
                icon.operation = ChangeType.delete;
            }
        }
        return count;
    }

    public Uri insert(long rawId, PhotoChange icon, ContentValues values) {
        Uri insertUri = null;
        if ((icon != null) && (icon.data != null)) {
            // The caller's ContentValues is cleared and reused, so anything it held before is
            // lost.
            values.clear();
            values.put("raw_contact_id", Long.valueOf(rawId));
            values.put("mimetype", "vnd.android.cursor.item/photo");
            // The photo row is marked super primary, and data15 carries the photo bytes from
            // icon.data.
            values.put("is_super_primary", Integer.valueOf(1));
            values.put("data15", icon.data);
            insertUri = this.owner.contentResolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
            if (insertUri != null) {
                icon.setValue(ContentUris.parseId(insertUri));
                icon.operation = ChangeType.insert;
            }
        }
        // Returns null when the icon or its data is missing or the insert fails; the id and
        // change type are set only on success.
        return insertUri;
    }

    public int update(PhotoChange icon, ContentValues values) {
        int count = 0;
        if ((icon != null) && (icon.getValue() != null)) {
            long id = icon.getValueAsLong();
            Uri photoUri = ContentUris.withAppendedId(android.provider.ContactsContract.Data.CONTENT_URI, id);
            // Only data15 is written, so the row keeps its contact and mime type. A count of 0
            // leaves the change type unchanged.
            values.clear();
            values.put("data15", icon.data);
            count = this.owner.contentResolver.update(photoUri, values, null, null);
            if (count > 0) {
                icon.operation = ChangeType.update;
            }
        }
        return count;
    }
}
