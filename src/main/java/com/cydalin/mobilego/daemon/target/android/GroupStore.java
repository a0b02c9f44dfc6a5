/*
 * Manages contact groups in the platform contacts provider: reading, counting, inserting, updating
 * and deleting them, and counting memberships and ungrouped contacts. Rows become
 * ContactGroupChange objects whose value is the group's row id; insertGroup sets it, and
 * updateGroup and deleteGroup rely on it. The DataRecord overloads cast to ContactGroupChange, so
 * callers must pass that type. Titles lose a "System Group:" prefix both when read and when
 * written, and on Motorola devices a group with no account type is placed in a local group
 * account.
 */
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
import com.cydalin.mobilego.daemon.target.ContactGroupChange;
import com.cydalin.mobilego.daemon.target.ContactGroupStore;

import java.util.ArrayList;

public class GroupStore extends CalendarProviderBase
        implements ContactGroupStore {
    public GroupStore(Context context) {
        super(context);
    }

    private boolean isMotorola() {
        String manufacturer = Build.MANUFACTURER;
        Log.e("Group", manufacturer);
        // Compares the manufacturer name with case ignored.
        return manufacturer.equalsIgnoreCase("motorola");
    }

    private String stripSystemGroupPrefix(String title) {
        // For example, "System Group:Friends" becomes "Friends". A null title or one without the
        // prefix is returned unchanged.
        if ((title != null) && (title.startsWith("System Group:")))
            title = title.substring("System Group:".length());
        return title;
    }

    public int deleteGroup(ContactGroupChange group) {
        int count = 0;
        // A group with no id is left alone and counts as 0 rows.
        if (group.getValue() != null) {
            long id = group.getValueAsLong();
            Uri groupUri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, id);
            ContentValues values = new ContentValues();
            // Groups are only flagged as deleted, not removed
            values.put("deleted", Integer.valueOf(1));
            // The update count is returned, 1 when the row exists. Afterwards getCount and
            // loadGroups no longer see the group, because both select only deleted=0.
            count = context.getContentResolver().update(groupUri, values, null, null);
        }
        return count;
    }

    @Override
    public int deleteGroup(DataRecord group) {
        return deleteGroup((ContactGroupChange) group);
    }

    @Override
    public int getCount() {
        // Builds the same projection and selection as loadGroups, so the count matches the number
        // of groups that loadGroups returns.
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
        ContentResolver resolver = context.getContentResolver();
        // From Ice Cream Sandwich on, groups without an account name are excluded as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            selection = "account_name is not null AND deleted=0";
        else
            selection = "deleted=0";
        Uri groupsUri = ContactsContract.Groups.CONTENT_URI;
        Cursor cursor = resolver.query(groupsUri, projection, selection, null, "_id");
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    public int insertGroup(ContactGroupChange group) {
        int result = 0;
        ContentValues values = new ContentValues();
        // The stripped title is also stored back on the group object.
        group.title = stripSystemGroupPrefix(group.title);
        values.put("title", group.title);
        putValue(values, "notes", group.notes);
        putValue(values, "system_id", group.systemId);
        values.put("group_visible", Boolean.valueOf(true));
        // The group's account is added through the base class helper before the Motorola check,
        // which looks only at the group's own account type.
        putAccountIfSet(group, values);
        Log.e("Group", group.title + " " + ContactsContract.Groups.CONTENT_URI);
        if (isMotorola()) {
            String accountType = group.accountType;
            // Motorola devices keep groups without an account in a local group account
            if ((accountType == null) || (accountType.length() <= 0)) {
                values.put("account_type", "com.motorola.contacts.LocalGroups");
                values.put("account_name", "LocalGroups");
                // Such local groups are written hidden, which overrides the visible flag set
                // above.
                values.put("group_visible", Boolean.valueOf(false));
            }
        }
        Uri newGroupUri = context.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values);
        if (newGroupUri != null) {
            long id = ContentUris.parseId(newGroupUri);
            group.setValue(id);
            group.operation = ChangeType.insert;
        }
        // On success the method returns 1 and the group has its new id. On failure the group keeps
        // its old value and 0 is returned.
        if (newGroupUri != null) {
            result = 1;
        }
        return result;
    }

    @Override
    public int insertGroup(DataRecord group) {
        return insertGroup((ContactGroupChange) group);
    }

    public int insertGroups(ContactGroupChange[] groups) {
        return 0;
    }

    @Override
    public int insertGroups(DataRecord[] groups) {
        // The cast throws ClassCastException unless the array is a ContactGroupChange array.
        return insertGroups((ContactGroupChange[]) groups);
    }

    @Override
    public DataRecord[] getAllGroups() {
        return loadGroups();
    }

    public ContactGroupChange[] loadGroups() {
        ContactGroupChange[] groups = null;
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
        ContentResolver resolver = context.getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            selection = "account_name is not null AND deleted=0";
        else
            selection = "deleted=0";
        Uri groupsUri = ContactsContract.Groups.CONTENT_URI;
        Cursor cursor = resolver.query(groupsUri, projection, selection, null, "_id");
        ArrayList groupList;
        // An empty result gives null rather than an empty array, so callers of getAllGroups must
        // check for null.
        if (cursor.moveToFirst()) {
            int count = cursor.getCount();
            groupList = new ArrayList(count);
            do {
                ContactGroupChange group = new ContactGroupChange();
                // Column reads follow the projection order, from index 0 for _id to index 8 for
                // dirty.
                group.setValue(cursor.getLong(0));
                group.title = stripSystemGroupPrefix(cursor.getString(1));
                group.notes = cursor.getString(2);
                group.systemId = cursor.getString(3);
                group.accountName = cursor.getString(4);
                group.accountType = cursor.getString(5);
                group.sourceId = cursor.getString(6);
                group.version = cursor.getString(7);
                group.dirty = cursor.getString(8);
                groupList.add(group);
            } while (cursor.moveToNext());
        } else
            groupList = null;
        cursor.close();
        if (groupList != null) {
            groups = (ContactGroupChange[]) groupList.toArray(new ContactGroupChange[0]);
        }
        return groups;
    }

    @Override
    public int removeAll() {
        // Stores the resolver in the base class field before use.
        contentResolver = context.getContentResolver();
        Uri groupsUri = ContactsContract.Groups.CONTENT_URI;
        // Rows already flagged deleted are left alone. Unlike deleteGroup, this removes rows
        // through the provider's delete rather than setting the flag.
        int i = contentResolver.delete(groupsUri, "deleted<>1", null);
        return i;
    }

    public int updateGroup(ContactGroupChange group) {
        int updated = 0;
        if (group.getValue() != null) {
            long id = group.getValueAsLong();
            Uri groupUri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, id);
            ContentValues values = new ContentValues();
            group.title = stripSystemGroupPrefix(group.title);
            // Only title, notes and system id are updated; account fields and visibility stay as
            // they were.
            values.put("title", group.title);
            putValue(values, "notes", group.notes);
            putValue(values, "system_id", group.systemId);
            updated = context.getContentResolver().update(groupUri, values, null, null);
        }
        return updated;
    }

    @Override
    public int updateGroup(DataRecord group) {
        return updateGroup((ContactGroupChange) group);
    }

    /**
     * The group memberships held by the data rows, one a contact in a group.
     */
    @Override
    public int getMemberCount() {
        // Each membership row counts once, so a contact in two groups adds 2.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "raw_contact_id" }, "mimetype=?", new String[] { "vnd.android.cursor.item/group_membership" }, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * The raw contacts, not deleted, that belong to no group.
     */
    @Override
    public int getUngroupedCount() {
        ContentResolver resolver = context.getContentResolver();
        java.util.HashSet<Long> grouped = new java.util.HashSet<Long>();
        // Collects the raw contact ids of all memberships first; the set drops duplicates.
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "raw_contact_id" }, "mimetype=?", new String[] { "vnd.android.cursor.item/group_membership" }, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                grouped.add(cursor.getLong(0));
            }
            cursor.close();
        }
        int count = 0;
        cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { "_id" }, "deleted<>1", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // For example, raw contacts 1, 2 and 3 with memberships for 1 and 3 give a count
                // of 1.
                if (!grouped.contains(cursor.getLong(0))) {
                    count++;
                }
            }
            cursor.close();
        }
        return count;
    }
}
