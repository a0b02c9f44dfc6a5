package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydalin.mobilego.daemon.target.ChangeBase;
import com.cydalin.mobilego.daemon.target.NameData;

/**
 * Structured name rows: data1 the display name, 2 given, 3 family, 4 prefix, 5 middle, 6 suffix,
 * 7 to 9 the phonetic given, middle and family names.
 */
class NameHelper extends ContactDataHandler {
    NameHelper(AndroidContactTarget contactTarget) {
        super(contactTarget);
    }

    protected NameData readFromCursor(Cursor cursor, long id) {
        NameData name = new NameData();
        name.setValue(id);
        this.owner.readPrimaryFlags(cursor, name);
        name.name = cursor.getString(1);
        name.givenName = cursor.getString(2);
        name.familyName = cursor.getString(3);
        name.prefix = cursor.getString(4);
        name.middleName = cursor.getString(5);
        name.suffix = cursor.getString(6);
        name.phoneticGiven = cursor.getString(7);
        name.phoneticMiddle = cursor.getString(8);
        name.phoneticFamily = cursor.getString(9);
        return name;
    }

    /** True when no part of the name has text. */
    boolean isEmpty(NameData name) {
        String[] parts = { name.name, name.givenName, name.familyName, name.prefix, name.middleName, name.suffix, name.phoneticGiven, name.phoneticMiddle, name.phoneticFamily };
        for (String part : parts) {
            if (part != null && part.length() > 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected String getMimeType() {
        return "vnd.android.cursor.item/name";
    }

    @Override
    protected boolean fillValues(ChangeBase record, ContentValues values) {
        NameData name = (NameData) record;
        this.owner.writePrimaryFlags(name, values);
        CalendarProviderBase.putValue(values, "data1", name.name);
        CalendarProviderBase.putValue(values, "data2", name.givenName);
        CalendarProviderBase.putValue(values, "data3", name.familyName);
        CalendarProviderBase.putValue(values, "data4", name.prefix);
        CalendarProviderBase.putValue(values, "data5", name.middleName);
        CalendarProviderBase.putValue(values, "data6", name.suffix);
        CalendarProviderBase.putValue(values, "data7", name.phoneticGiven);
        CalendarProviderBase.putValue(values, "data8", name.phoneticMiddle);
        CalendarProviderBase.putValue(values, "data9", name.phoneticFamily);
        return !isEmpty(name);
    }
}
