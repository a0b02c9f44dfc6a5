package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;

import com.cydalin.mobilego.daemon.target.ChangeBase;
import com.cydalin.mobilego.daemon.target.ChangeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for one mimetype of ContactsContract.Data rows. Subclasses give the mimetype and map
 * a change to and from the data columns. This class runs the inserts, updates and deletes through
 * the owner's content resolver.
 */
public abstract class ContactDataHandler
{
    final AndroidContactTarget owner;

    protected ContactDataHandler(AndroidContactTarget contactTarget) {
        this.owner = contactTarget;
    }

    private boolean isMotorola()
    {
        String manufacturer = Build.MANUFACTURER;
        Log.e("Group", manufacturer);
        if (manufacturer.equalsIgnoreCase("motorola"))
            return true;
        return false;

    }

    /**
     * Applies each change by its operation and returns the rows affected. Each successful insert
     * counts 1, while updates and deletes add the provider's count. value is reused and cleared
     * for every change. A null or empty list returns 0.
     */
    public int updateItems(long rawContactId, ArrayList<?> changes, ContentValues values)
    {
        int result = 0;
        int index = 0;
        if ((changes != null) && (changes.size() > index)) {
            index = 0;
            while (index < changes.size()) {
                ChangeBase change = (ChangeBase) changes.get(index);
                values.clear();
                switch (change.operation) {
                    case insert:
                        if (insert(rawContactId, change, values) != null)
                            result++;
                        break;
                    case update:
                        result += update(change, values);
                        break;
                    case delete:
                        result += delete(change);
                        break;
                }
                index++;
            }
        }
        return result;
    }

    /**
     * Deletes the data row whose id is held in the change's value. A change without a value is
     * skipped and counts 0.
     */
    public int delete(ChangeBase change)
    {
        int result = 0;
        if (change.getValue() != null) {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, change.getValueAsLong());
            result = owner.contentResolver.delete(uri, null, null);
            if (result > 0)
                change.operation = ChangeType.delete;
        }
        return result;
    }

    /**
     * The first argument is written as raw_contact_id. Returns null without calling the provider
     * when fillValues rejects the change. On success, the new row id is stored back in the change.
     */
    public Uri insert(long rawContactId, ChangeBase change, ContentValues values)
    {
        Uri uri = null;
        values.clear();
        values.put("raw_contact_id", Long.valueOf(rawContactId));
        values.put("mimetype", getMimeType());
        // Only logs the manufacturer; the result is not used
        isMotorola();
        if (!fillValues(change, values))
            return uri;
        uri = owner.contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
        if (uri != null) {
            change.setValue(ContentUris.parseId(uri));
            change.operation = ChangeType.insert;
        }
        return uri;
    }

    protected abstract String getMimeType();

    /**
     * Linear search that returns the first entry whose value equals label. A null label or a
     * label not in the map gives null.
     */
    protected Map.Entry findEntryByValue(HashMap<Integer, String> labels, String label) {
        for (Map.Entry entry : labels.entrySet())
            if (entry.getValue().equals(label))
                return entry;
        return null;
    }

    /**
     * Batch form of insert. A change is added to items only together with its
     * operation, so index i of both lists refers to the same change. A rejected change goes into
     * neither list.
     */
    public void addInsertOperations(long rawContactId, ChangeBase change, ContentValues values, ArrayList<ContentProviderOperation> operations, ArrayList<ChangeBase> items)
    {
        values.clear();
        values.put("raw_contact_id", Long.valueOf(rawContactId));
        values.put("mimetype", getMimeType());
        // Only logs the manufacturer; the result is not used
        isMotorola();
        if (!fillValues(change, values))
            return;
        items.add(change);
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build());
    }

    public void addInsertOperations(long rawContactId, ArrayList<?> changes, ArrayList<ContentProviderOperation> operations, ArrayList<ChangeBase> items)
    {
        if ((changes == null) || (changes.size() <= 0))
            return;
        ContentValues values = new ContentValues();
        // Each change goes through the single form, which clears the values for it and skips a
        // change that fillValues rejects, keeping the two lists index-aligned.
        for (int i = 0; i < changes.size(); i++) {
            addInsertOperations(rawContactId, (ChangeBase) changes.get(i), values, operations, items);
        }
    }

    protected abstract boolean fillValues(ChangeBase change, ContentValues values);

    /**
     * Writes only the columns fillValues puts in, so raw_contact_id and mimetype stay as they are.
     * The change is marked as an update only when the provider reports at least one changed row.
     */
    public int update(ChangeBase change, ContentValues values)
    {
        values.clear();
        fillValues(change, values);
        Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, change.getValueAsLong());
        int result = owner.contentResolver.update(uri, values, null, null);
        if (result > 0)
            change.operation = ChangeType.update;
        return result;
    }
}
