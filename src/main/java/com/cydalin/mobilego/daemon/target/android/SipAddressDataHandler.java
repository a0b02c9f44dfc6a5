/*
 * Converts SIP address rows of the Contacts data table to DataItem and back. The address is kept
 * in data1, and the owner target reads and writes the primary flags.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydalin.mobilego.daemon.target.ChangeBase;
import com.cydalin.mobilego.daemon.target.DataItem;

class SipAddressDataHandler extends ContactDataHandler {

    SipAddressDataHandler(AndroidContactTarget contactTarget) {
        super(contactTarget);
    }

    /**
     * The row id becomes the item's value, which the base class's update and delete use to build
     * the URI of the row.
     */
    protected DataItem readFromCursor(Cursor cursor, long id) {
        DataItem item = new DataItem();
        item.setValue(id);
        this.owner.readPrimaryFlags(cursor, item);
        item.data = cursor.getString(1);
        return item;
    }

    @Override
    protected String getMimeType() {
        return "vnd.android.cursor.item/sip_address";
    }

    @Override
    protected boolean fillValues(ChangeBase record, ContentValues values) {
        return fillValues((DataItem) record, values);
    }

    /**
     * The primary flags and data1 are written before the empty check, so values is already filled
     * even when this returns false.
     */
    protected boolean fillValues(DataItem record, ContentValues values) {
        this.owner.writePrimaryFlags(record, values);
        CalendarProviderBase.putValue(values, "data1", record.data);
        // A null or empty address returns false, so insert and addInsertOperations write nothing for
        // this change.
        if (record.data == null || record.data.length() <= 0) {
            return false;
        }
        return true;
    }
}
