/*
 * Reads and writes group membership data rows, each holding the id of the group a contact belongs
 * to. prepare caches a cursor of the ids of groups not marked deleted, readFromCursor checks each
 * membership against that cursor, and release closes it. prepare should therefore run before a
 * batch of reads and release after it. Without a cached cursor, no membership is filtered out.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.cydalin.mobilego.daemon.target.ChangeBase;
import com.cydalin.mobilego.daemon.target.DataItem;

/**
 * Maps group membership rows and checks them against the group ids cached by prepare.
 */
class GroupMembershipMapper extends ContactDataHandler {
    /**
     * Sorted by _id. It is null until prepare succeeds and becomes null again after release.
     */
    private Cursor groupIds;

    GroupMembershipMapper(AndroidContactTarget contactTarget) {
        super(contactTarget);
    }

    protected DataItem readFromCursor(Cursor cursor, long id) {
        DataItem item = null;
        // A row with no group id in column 1 yields null.
        if (!cursor.isNull(1)) {
            long groupId = cursor.getLong(1);
            // Memberships of groups that no longer exist are skipped
            int exists = 1;
            if (groupIds != null) {
                // Each membership scans the cached ids from the first row. For example, with
                // cached ids 2, 5 and 9, group id 5 matches on the second row, while group id 7
                // reaches the end and sets exists to 0. An empty cursor leaves exists at 1, so no
                // membership is dropped when no groups are cached.
                if (groupIds.moveToFirst())
                    while (true) {
                        long cachedId = groupIds.getLong(0);
                        int matched;
                        if (groupId == cachedId) {
                            matched = 1;
                        } else {
                            if (groupIds.moveToNext())
                                continue;
                            matched = 0;
                        }
                        if (matched == 0)
                            exists = 0;
                        break;
                    }
            }
            if (exists != 0) {
                DataItem simpleItem = new DataItem();
                simpleItem.setValue(id);
                this.owner.readPrimaryFlags(cursor, simpleItem);
                simpleItem.data = String.valueOf(groupId);
                item = simpleItem;
            }
        }
        // Null means the row yields no item, either because it has no group id or because its
        // group is absent from the cache.
        return item;
    }

    /**
     * Releases the cached cursor; the next prepare call queries the groups again.
     */
    final void release() {
        Cursor cursor = groupIds;
        if (cursor != null) {
            cursor.close();
            groupIds = null;
        }
    }

    @Override
    protected boolean fillValues(ChangeBase entity, ContentValues values) {
        DataItem simpleItem = (DataItem) entity;
        return writeMembership(simpleItem, values);
    }

    @Override
    protected String getMimeType() {
        return "vnd.android.cursor.item/group_membership";
    }

    final void prepare() {
        try {
            // An existing cursor is reused, so repeated prepare calls query only once until
            // release.
            if (groupIds == null) {
                ContentResolver contentResolver = this.owner.contentResolver;
                Uri contentUri = ContactsContract.Groups.CONTENT_URI;
                String[] columns = new String[] { "_id" };
                groupIds = contentResolver.query(contentUri, columns, "deleted=0", null, "_id");
            }
        } catch (Exception e) {
        }
    }

    protected boolean writeMembership(DataItem simpleItem, ContentValues values) {
        Log.e("Group", "updateTo, " + simpleItem.data);
        this.owner.writePrimaryFlags(simpleItem, values);
        // data1 holds the group id as text. A null or empty id makes the method return false.
        CalendarProviderBase.putValue(values, "data1", simpleItem.data);
        if ((simpleItem.data != null) && (simpleItem.data.length() > 0))
            return true;
        return false;
    }
}
