/*
 * Converts organization rows of the Contacts data table to OrganizationData and back.
 * readFromCursor reads fields by fixed column position, and fillValues writes them under data1 and
 * data4 to data9 for the base class's insert and update. The type is stored as a numeric code in
 * data2. typeLabels holds codes 1 and 2 as their own decimal strings, so the type "2" is written
 * as data2 = 2. Any other text is written as data2 = 0, with the text itself in data3.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cydalin.mobilego.daemon.target.ChangeBase;
import com.cydalin.mobilego.daemon.target.OrganizationData;

import java.util.HashMap;
import java.util.Map;

class OrganizationDataHandler extends ContactDataHandler {
    /**
     * Maps each Integer code to its string; the constructor fills in codes 1 and 2.
     */
    private HashMap typeLabels = new HashMap(2);

    protected OrganizationDataHandler(AndroidContactTarget contactTarget) {
        super(contactTarget);
        for (int i = 1; i <= 2; i++) {
            this.typeLabels.put(i, String.valueOf(i));
        }
    }

    protected OrganizationData readFromCursor(Cursor cursor, long id) {
        OrganizationData item = new OrganizationData();
        item.setValue(id);
        this.owner.readPrimaryFlags(cursor, item);
        item.company = cursor.getString(1);
        item.title = cursor.getString(4);
        item.department = cursor.getString(5);
        item.jobDescription = cursor.getString(6);
        item.symbol = cursor.getString(7);
        item.phoneticName = cursor.getString(8);
        item.officeLocation = cursor.getString(9);
        // Code 2 reads as "2". Any other code falls back to the text in column 3. If that is also
        // null, the code is logged and the type defaults to "1".
        int typeInt = cursor.getInt(2);
        item.type = (String) this.typeLabels.get(typeInt);
        if (item.type == null) {
            item.type = cursor.getString(3);
        }
        if (item.type == null) {
            Log.w("contact", "type is null");
            Log.w("contact", String.valueOf(typeInt));
            item.type = "1";
        }
        return item;
    }

    @Override
    protected String getMimeType() {
        return "vnd.android.cursor.item/organization";
    }

    protected boolean fillValues(OrganizationData record, ContentValues values) {
        this.owner.writePrimaryFlags(record, values);
        CalendarProviderBase.putValue(values, "data1", record.company);
        CalendarProviderBase.putValue(values, "data4", record.title);
        CalendarProviderBase.putValue(values, "data5", record.department);
        CalendarProviderBase.putValue(values, "data6", record.jobDescription);
        CalendarProviderBase.putValue(values, "data7", record.symbol);
        CalendarProviderBase.putValue(values, "data8", record.phoneticName);
        CalendarProviderBase.putValue(values, "data9", record.officeLocation);
        // A null type writes neither data2 nor data3.
        if (record.type != null) {
            Map.Entry entry = findEntryByValue(this.typeLabels, record.type);
            if (entry != null) {
                values.put("data2", (Integer) entry.getKey());
            } else {
                values.put("data2", Integer.valueOf(0));
                values.put("data3", record.type);
            }
        }
        // Always returns true, so an organization row is never skipped, even when every field is
        // null.
        return true;
    }

    @Override
    protected boolean fillValues(ChangeBase record, ContentValues values) {
        return fillValues((OrganizationData) record, values);
    }
}
