/*
 * Converts email data rows to ContactDataItem objects and back for the shared ContactDataHandler
 * logic. Type codes 1 to 4 are labelled by their own digits, so a row of type 2 reads as "2". Any
 * other code reads the row's custom label instead, and writing reverses this mapping.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydalin.mobilego.daemon.target.ChangeBase;
import com.cydalin.mobilego.daemon.target.ContactDataItem;

import java.util.HashMap;
import java.util.Map;

class EmailMapper extends ContactDataHandler {
    private HashMap typeLabels;

    protected EmailMapper(AndroidContactTarget contactTarget) {
        super(contactTarget);
        // Keys are type codes and values are their digit strings; writeEmail searches this map by
        // label.
        this.typeLabels = new HashMap(4);
        for (int i = 1; i <= 4; i++)
            this.typeLabels.put(Integer.valueOf(i), String.valueOf(i));
    }

    @Override
    protected boolean fillValues(ChangeBase entity, ContentValues values) {
        ContactDataItem entry = (ContactDataItem) entity;
        return writeEmail(entry, values);
    }

    @Override
    protected String getMimeType() {
        return "vnd.android.cursor.item/email_v2";
    }

    protected ContactDataItem readFromCursor(Cursor cursor, long id) {
        ContactDataItem entry = new ContactDataItem();
        entry.setValue(id);
        this.owner.readPrimaryFlags(cursor, entry);
        // Column 1 is the address, column 2 the type code and column 3 the custom label, so the
        // query's projection must keep that order.
        entry.data = cursor.getString(1);
        entry.type = (String) this.typeLabels.get(Integer.valueOf(cursor.getInt(2)));
        if (entry.type == null) {
            entry.type = cursor.getString(3);
        }
        return entry;
    }

    protected boolean writeEmail(ContactDataItem entry, ContentValues values) {
        this.owner.writePrimaryFlags(entry, values);
        CalendarProviderBase.putValue(values, "data1", entry.data);
        if (entry.type != null) {
            Map.Entry emailTypeEntry = findEntryByValue(this.typeLabels, entry.type);
            if (emailTypeEntry != null) {
                values.put("data2", (Integer) emailTypeEntry.getKey());
            } else {
                // A label outside "1" to "4", such as "work2", is stored as custom type 0 with the
                // label in data3.
                values.put("data2", Integer.valueOf(0));
                values.put("data3", entry.type);
            }
        }
        // Returns false for a null or empty address, though the type has already been written to
        // values by then.
        if ((entry.data != null) && (entry.data.length() > 0)) {
            return true;
        }
        return false;
    }
}
