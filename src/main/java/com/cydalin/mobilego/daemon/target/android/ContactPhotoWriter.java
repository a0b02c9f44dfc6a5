package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.cydalin.mobilego.daemon.target.ChangeType;
import com.cydalin.mobilego.daemon.target.PhotoChange;

/**
 * Inserts, updates and deletes contact photo data rows for the owning target's resolver.
 */
class ContactPhotoWriter {
    final AndroidContactTarget owner;

    ContactPhotoWriter(AndroidContactTarget contactTarget) {
        this.owner = contactTarget;
    }

    public int delete(PhotoChange icon) {
        int i = 0;
        if ((icon != null) && (icon.getValue() != null)) {
            long dataId = icon.getValueAsLong();
            // A null or missing icon or id returns 0 and the change type is left as it was.
            Uri deleteUri = ContentUris.withAppendedId(android.provider.ContactsContract.Data.CONTENT_URI, dataId);
            ContentResolver contactsResolver = this.owner.contentResolver;
            i = contactsResolver.delete(deleteUri, null, null);
            if (i > 0) {
                ChangeType updateType = ChangeType.delete;
                icon.operation = updateType;
            } else if (i == 0) {
                // A photo that is already gone counts as deleted
                i = 1;
                icon.operation = ChangeType.delete;
            }
        }
        return i;
    }

    public Uri insert(long rawId, PhotoChange icon, ContentValues values) {
        Uri insertUri = null;
        if ((icon != null) && (icon.data != null)) {
            // The caller's values are cleared and refilled, so anything already in them is lost.
            values.clear();
            Long rowId = Long.valueOf(rawId);
            values.put("raw_contact_id", rowId);
            String contentType = "vnd.android.cursor.item/photo";
            values.put("mimetype", contentType);
            int isSuperPrimary = 1;
            Integer primaryValue = Integer.valueOf(isSuperPrimary);
            // The new photo is made the contact's super-primary photo.
            values.put("is_super_primary", primaryValue);
            byte[] valueData = icon.data;
            values.put("data15", valueData);
            Uri dataUri = android.provider.ContactsContract.Data.CONTENT_URI;
            insertUri = this.owner.contentResolver.insert(dataUri, values);
            if (insertUri != null) {
                long pid = ContentUris.parseId(insertUri);
                icon.setValue(pid);
                ChangeType updateType = ChangeType.insert;
                icon.operation = updateType;
            }
        }
        // Returns null when the icon or its data is missing or the insert fails; the id and
        // change type are set only on success.
        return insertUri;
    }

    public int update(PhotoChange icon, ContentValues values) {
        int i = 0;
        if ((icon != null) && (icon.getValue() != null)) {
            long id = icon.getValueAsLong();
            Uri photoUri = ContentUris.withAppendedId(android.provider.ContactsContract.Data.CONTENT_URI, id);
            // Only the photo column is written; the caller's values are cleared first.
            values.clear();
            byte[] photoData = icon.data;
            values.put("data15", photoData);
            ContentResolver photoResolver = this.owner.contentResolver;
            i = photoResolver.update(photoUri, values, null, null);
            // With no rows updated the change type stays as it was and 0 is returned.
            if (i > 0) {
                ChangeType updateType = ChangeType.update;
                icon.operation = updateType;
            }
        }
        return i;
    }
}
