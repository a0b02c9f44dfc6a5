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

    protected ContactDataHandler(AndroidContactTarget paramAndroidContactTarget) {
        this.owner = paramAndroidContactTarget;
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
    public int updateItems(long contactId, ArrayList<?> changes, ContentValues value)
    {
        int result = 0;
        int count = 0;
        if ((changes != null) && (changes.size() > count)) {
            count = 0;
            while (count < changes.size()) {
                ChangeBase localChangeBase = (ChangeBase) changes.get(count);
                value.clear();
                switch (localChangeBase.operation) {
                    case insert:
                        if (insert(contactId, localChangeBase, value) != null)
                            result++;
                        break;
                    case update:
                        result += update(localChangeBase, value);
                        break;
                    case delete:
                        result += delete(localChangeBase);
                        break;
                }
                count++;
            }
        }
        return result;
    }

    /**
     * Deletes the data row whose id is held in the change's value. A change without a value is
     * skipped and counts 0.
     */
    public int delete(ChangeBase changes)
    {
        int result = 0;
        if (changes.getValue() != null) {
            Uri localUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, changes.getValueAsLong());
            result = owner.contentResolver.delete(localUri, null, null);
            if (result > 0)
                changes.operation = ChangeType.delete;
        }
        return result;
    }

    /**
     * The first argument is written as raw_contact_id. Returns null without calling the provider
     * when fillValues rejects the change. On success, the new row id is stored back in the change.
     */
    public Uri insert(long displayName, ChangeBase changeBase, ContentValues value)
    {
        Uri localUri = null;
        value.clear();
        value.put("raw_contact_id", Long.valueOf(displayName));
        value.put("mimetype", getMimeType());
        // Only logs the manufacturer; the result is not used
        isMotorola();
        if (!fillValues(changeBase, value))
            return localUri;
        localUri = owner.contentResolver.insert(ContactsContract.Data.CONTENT_URI, value);
        if (localUri != null) {
            changeBase.setValue(ContentUris.parseId(localUri));
            changeBase.operation = ChangeType.insert;
        }
        return localUri;
    }

    protected abstract String getMimeType();

    /**
     * Linear search that returns the first entry whose label equals paramString. A null
     * paramString or a label not in the map gives null.
     */
    protected Map.Entry findEntryByValue(HashMap<Integer, String> paramHashMap, String paramString) {
        for (Map.Entry localObject : paramHashMap.entrySet())
            if (((String) localObject.getValue()).equals(paramString))
                return (Map.Entry) localObject;
        return null;
    }

    /**
     * Batch form of insert. A change is added to localArrayList2 only together with its
     * operation, so index i of both lists refers to the same change. A rejected change goes into
     * neither list.
     */
    public void addInsertOperations(long contactId, ChangeBase changes, ContentValues value, ArrayList<ContentProviderOperation> localArrayList, ArrayList<ChangeBase> localArrayList2)
    {
        value.clear();
        value.put("raw_contact_id", Long.valueOf(contactId));
        value.put("mimetype", getMimeType());
        // Only logs the manufacturer; the result is not used
        isMotorola();
        if (!fillValues(changes, value))
            return;
        localArrayList2.add(changes);
        localArrayList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(value).build());
    }

    public void addInsertOperations(long contactId, ArrayList<?> changes, ArrayList<ContentProviderOperation> localArrayList, ArrayList<ChangeBase> localArrayList2)
    {
        if ((changes == null) || (changes.size() <= 0))
            return;
        ContentValues value = new ContentValues();
        // Each change goes through the single form, which clears the values for it and skips a
        // change that fillValues rejects, keeping the two lists index-aligned.
        for (int i = 0; i < changes.size(); i++) {
            addInsertOperations(contactId, (ChangeBase) changes.get(i), value, localArrayList, localArrayList2);
        }
    }

    protected abstract boolean fillValues(ChangeBase paramContactDataItem, ContentValues paramContentValues);

    /**
     * Writes only the columns fillValues puts in, so raw_contact_id and mimetype stay as they are.
     * The change is marked as an update only when the provider reports at least one changed row.
     */
    public int update(ChangeBase changes, ContentValues value)
    {
        value.clear();
        fillValues(changes, value);
        Uri localUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, changes.getValueAsLong());
        int result = owner.contentResolver.update(localUri, value, null, null);
        if (result > 0)
            changes.operation = ChangeType.update;
        return result;
    }
}
