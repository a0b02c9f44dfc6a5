package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;

import com.cydalin.mobilego.daemon.target.ChangeType;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.AddressChange;
import com.cydalin.mobilego.daemon.target.ContactGroupStore;

import java.util.ArrayList;

/**
 * Reads and writes contact groups through the contacts provider; titles are stored without the
 * system group prefix.
 */
public class GroupStore extends CalendarProviderBase
        implements ContactGroupStore {
    public GroupStore(Context context) {
        super(context);
    }

    private boolean isMotorola() {
        String str = Build.MANUFACTURER;
        Log.e("Group", str);
        return str.equalsIgnoreCase("motorola");
    }

    /**
     * Drops a leading "System Group:" so titles round-trip without it, e.g. "System Group:Family"
     * becomes "Family"; null stays null.
     */
    private String stripSystemGroupPrefix(String title) {
        if ((title != null) && (title.startsWith("System Group:")))
            title = title.substring("System Group:".length());
        return title;
    }

    /**
     * Needs a group id; a null id returns 0 without touching the provider.
     */
    public int deleteGroup(AddressChange group) {
        int i = 0;
        if (group.getValue() != null) {
            long id = group.getValueAsLong();
            Uri groupUri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, id);
            ContentValues values = new ContentValues();
            Integer deleted = Integer.valueOf(1);
            // Groups are only flagged as deleted, not removed
            values.put("deleted", deleted);
            i = context.getContentResolver().update(groupUri, values, null, null);
        }
        return i;
    }

    @Override
    public int deleteGroup(DataRecord group) {
        int i = deleteGroup((AddressChange) group);
        return i;
    }

    @Override
    public int getCount() {
        // The projection matches loadGroups so the count agrees with what loadGroups returns.
        String[] projection = new String[9];
        projection[0] = "_id";
        projection[1] = "title";
        projection[2] = "notes";
        projection[3] = "system_id";
        projection[4] = "account_name";
        projection[5] = "account_type";
        projection[6] = "sourceid";
        projection[7] = "version";
        String selection;
        projection[8] = "dirty";
        String[] columns = projection;
        ContentResolver resolver = context.getContentResolver();
        // From API 14 on, groups without an account are excluded as well as deleted ones.
        if (Build.VERSION.SDK_INT >= 14)
            selection = "account_name is not null AND deleted=0";
        else
            selection = "deleted=0";
        Uri groupsUri = ContactsContract.Groups.CONTENT_URI;
        Cursor cursor = resolver.query(groupsUri, columns, selection, null, "_id");
        int i = 0;
        if (cursor != null) {
            i = cursor.getCount();
            cursor.close();
        }
        return i;
    }

    public int insertGroup(AddressChange group) {
        int i = 0;
        ContentValues values = new ContentValues();
        String column = group.title;
        // The stripped title is written back onto the group, so the caller sees the changed title.
        String text = stripSystemGroupPrefix(column);
        group.title = text;
        column = "title";
        text = group.title;
        values.put(column, text);
        text = "notes";
        String notes = group.notes;
        putValue(values, text, notes);
        text = "system_id";
        String systemId = group.systemId;
        putValue(values, text, systemId);
        text = "group_visible";
        Boolean visible = Boolean.valueOf(true);
        values.put(text, visible);
        // Account and sync columns come from the shared helper before the device-specific override
        // below, which may replace them.
        putAccountIfSet(group, values);
        String tag = "Group";
        String title = group.title;
        Uri groupsUri = ContactsContract.Groups.CONTENT_URI;
        String message = title + " " + groupsUri;
        Log.e(tag, message);
        // Only a group with no account type gets the local account; one with an account keeps its
        // own.
        boolean motorola = isMotorola();
        if (motorola) {
            String accountType = group.accountType;
            // Motorola devices keep groups without an account in a local group account
            if ((accountType == null) || (accountType.length() <= 0)) {
                column = "account_type";
                text = "com.motorola.contacts.LocalGroups";
                values.put(column, text);
                column = "account_name";
                text = "LocalGroups";
                values.put(column, text);
                column = "group_visible";
                visible = Boolean.valueOf(false);
                // Local Motorola groups are inserted hidden, overriding the visible flag set
                // above.
                values.put(column, visible);
            }
        }
        Uri insertUri = ContactsContract.Groups.CONTENT_URI;
        Uri newGroupUri = context.getContentResolver().insert(insertUri, values);
        if (newGroupUri != null) {
            long id = ContentUris.parseId(newGroupUri);
            group.setValue(id);
            // The new id and insert change type are set only when the provider returned a URI.
            group.operation = ChangeType.insert;
        }
        if (newGroupUri != null) {
            i = 1;
        }
        return i;
    }

    @Override
    public int insertGroup(DataRecord group) {
        int i = insertGroup((AddressChange) group);
        return i;
    }

    /**
     * Always returns 0 and inserts nothing.
     */
    public int insertGroups(AddressChange[] groups) {
        return 0;
    }

    @Override
    public int insertGroups(DataRecord[] groups) {
        int i = insertGroups((AddressChange[]) groups);
        return i;
    }

    @Override
    public DataRecord[] getAllGroups() {
        return loadGroups();
    }

    public AddressChange[] loadGroups() {
        AddressChange[] groups = null;
        String[] projection = new String[9];
        projection[0] = "_id";
        projection[1] = "title";
        projection[2] = "notes";
        projection[3] = "system_id";
        projection[4] = "account_name";
        projection[5] = "account_type";
        projection[6] = "sourceid";
        projection[7] = "version";
        String selection;
        projection[8] = "dirty";
        String[] columns = projection;
        ContentResolver resolver = context.getContentResolver();
        if (Build.VERSION.SDK_INT >= 14)
            selection = "account_name is not null AND deleted=0";
        else
            selection = "deleted=0";
        Uri groupsUri = ContactsContract.Groups.CONTENT_URI;
        // Column order here fixes the indexes read below: 0 is _id through 8 is dirty.
        Cursor cursor = resolver.query(groupsUri, columns, selection, null, "_id");
        // A null cursor throws here; an empty result makes the method return null, not an empty
        // array.
        boolean moveToFirst = cursor.moveToFirst();
        ArrayList groupList;
        if (moveToFirst) {
            int count = cursor.getCount();
            groupList = new ArrayList(count);
            do {
                AddressChange group = new AddressChange();
                long id = cursor.getLong(0);
                group.setValue(id);
                String title = cursor.getString(1);
                group.title = title;
                title = group.title;
                String value = stripSystemGroupPrefix(title);
                group.title = value;
                value = cursor.getString(2);
                group.notes = value;
                value = cursor.getString(3);
                group.systemId = value;
                value = cursor.getString(4);
                group.accountName = value;
                value = cursor.getString(5);
                group.accountType = value;
                value = cursor.getString(6);
                group.sourceId = value;
                value = cursor.getString(7);
                group.version = value;
                value = cursor.getString(8);
                group.dirty = value;
                groupList.add(group);
            } while (cursor.moveToNext());
        } else
            groupList = null;
        cursor.close();
        if (groupList != null) {
            groups = (AddressChange[]) groupList.toArray(new AddressChange[0]);
        }
        return groups;
    }

    @Override
    public int removeAll() {
        contentResolver = context.getContentResolver();
        Uri groupsUri = ContactsContract.Groups.CONTENT_URI;
        // The selection removes rows whose deleted flag is not 1, and returns the number removed.
        int i = contentResolver.delete(groupsUri, "deleted<>1", null);
        return i;
    }

    /**
     * Only title, notes and system id are written; account and sync fields are left as stored.
     */
    public int updateGroup(AddressChange group) {
        int updated = 0;
        if (group.getValue() != null) {
            long id = group.getValueAsLong();
            Uri groupUri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, id);
            ContentValues values = new ContentValues();
            String title = group.title;
            String strippedTitle = stripSystemGroupPrefix(title);
            group.title = strippedTitle;
            String column = "title";
            String text = group.title;
            values.put(column, text);
            column = "notes";
            text = group.notes;
            putValue(values, column, text);
            column = "system_id";
            text = group.systemId;
            putValue(values, column, text);
            ContentResolver resolver = context.getContentResolver();
            updated = resolver.update(groupUri, values, null, null);
        }
        return updated;
    }

    @Override
    public int updateGroup(DataRecord group) {
        int i = updateGroup((AddressChange) group);
        return i;
    }

    /**
     * The group memberships held by the data rows, one a contact in a group.
     */
    @Override
    public int getMemberCount() {
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "raw_contact_id" }, "mimetype=?", new String[] { "vnd.android.cursor.item/group_membership" }, null);
        int i = 0;
        if (cursor != null) {
            i = cursor.getCount();
            cursor.close();
        }
        return i;
    }

    /**
     * The raw contacts, not deleted, that belong to no group.
     */
    @Override
    public int getUngroupedCount() {
        ContentResolver resolver = context.getContentResolver();
        java.util.HashSet<Long> grouped = new java.util.HashSet<Long>();
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "raw_contact_id" }, "mimetype=?", new String[] { "vnd.android.cursor.item/group_membership" }, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                grouped.add(cursor.getLong(0));
            }
            cursor.close();
        }
        int i = 0;
        cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { "_id" }, "deleted<>1", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (!grouped.contains(cursor.getLong(0))) {
                    i++;
                }
            }
            cursor.close();
        }
        return i;
    }
}
