package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydalin.mobilego.daemon.target.ChangeBase;
import com.cydalin.mobilego.daemon.target.ContactDataItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps email rows to ContactDataItem and back; type codes 1 to 4 are written as their digit
 * strings.
 */
class EmailMapper extends ContactDataHandler {
    private HashMap typeLabels;

    protected EmailMapper(AndroidContactTarget contactTarget) {
        super(contactTarget);
        HashMap labels = new HashMap(4);
        this.typeLabels = labels;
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
        this.owner.readBaseFields(cursor, entry);
        String emailAddress = cursor.getString(1);
        entry.data = emailAddress;
        // Cursor column 1 is the address, 2 the type code, 3 the custom label.
        int typeValue = cursor.getInt(2);
        String emailType = (String) this.typeLabels.get(Integer.valueOf(typeValue));
        entry.type = emailType;
        if (entry.type == null) {
            String label = cursor.getString(3);
            entry.type = label;
        }
        return entry;
    }

    protected boolean writeEmail(ContactDataItem entry, ContentValues values) {
        this.owner.writeBaseFields(entry, values);
        String emailAddress = entry.data;
        CalendarProviderBase.putValue(values, "data1", emailAddress);
        String emailType = entry.type;
        if (emailType != null) {
            String type = entry.type;
            Map.Entry emailTypeEntry = findEntryByValue(this.typeLabels, type);
            if (emailTypeEntry != null) {
                int k = ((Integer) emailTypeEntry.getKey()).intValue();
                values.put("data2", k);
            } else {
                int k = 0;
                Integer customType = Integer.valueOf(k);
                values.put("data2", customType);
                String type2 = entry.type;
                values.put("data3", type2);
            }
        }
        String emailAddress2 = entry.data;
        // The row counts as worth writing only if it has a non-empty address; the type is filled
        // in either way.
        if ((emailAddress2 != null) && (emailAddress2.length() > 0)) {
            return true;
        }
        return false;
    }
}
