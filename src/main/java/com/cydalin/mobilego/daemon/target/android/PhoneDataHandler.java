/*
 * Converts phone-number rows of the Contacts data table to ContactDataItem and back: the number is
 * in data1, the type code in data2, and a custom label in data3. typeLabels holds codes 1 to 20 as
 * their own decimal strings. A type that matches one of them is written as that code; any other
 * text is written as code 0 with the text in data3.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydalin.mobilego.daemon.target.ChangeBase;
import com.cydalin.mobilego.daemon.target.ContactDataItem;

import java.util.HashMap;
import java.util.Map;

class PhoneDataHandler extends ContactDataHandler {
    private HashMap typeLabels = new HashMap(20);

    protected PhoneDataHandler(AndroidContactTarget contactTarget) {
        super(contactTarget);
        for (int i = 1; i <= 20; i++) {
            this.typeLabels.put(i, String.valueOf(i));
        }
    }

    protected ContactDataItem readFromCursor(Cursor cursor, long id) {
        ContactDataItem item = new ContactDataItem();
        item.setValue(id);
        this.owner.readPrimaryFlags(cursor, item);
        item.data = cursor.getString(1);
        // A code outside 1 to 20, such as 0, has no label, so the type is taken from column 3.
        // Unlike the organization handler, no default is applied, so the type can stay null.
        String typeStr = (String) this.typeLabels.get(cursor.getInt(2));
        item.type = typeStr;
        if (typeStr == null) {
            item.type = cursor.getString(3);
        }
        return item;
    }

    @Override
    protected String getMimeType() {
        return "vnd.android.cursor.item/phone_v2";
    }

    protected boolean fillValues(ContactDataItem record, ContentValues values) {
        this.owner.writePrimaryFlags(record, values);
        CalendarProviderBase.putValue(values, "data1", record.data);
        // For example, type "2" gives data2 = 2, while "Work fax" gives data2 = 0 and data3 =
        // "Work fax".
        if (record.type != null) {
            Map.Entry entry = findEntryByValue(this.typeLabels, record.type);
            if (entry != null) {
                values.put("data2", (Integer) entry.getKey());
            } else {
                values.put("data2", Integer.valueOf(0));
                values.put("data3", record.type);
            }
        }
        // A null or empty number makes this return false, and insert and addInsertOperations then
        // skip the row. values is still filled before this check.
        if (record.data == null || record.data.length() <= 0) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean fillValues(ChangeBase record, ContentValues values) {
        return fillValues((ContactDataItem) record, values);
    }
}
