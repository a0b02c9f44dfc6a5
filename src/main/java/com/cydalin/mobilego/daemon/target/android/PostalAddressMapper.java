/*
 * Serves as the ContactDataHandler for postal address rows. readFromCursor fills a PostalData from
 * a row whose columns follow a fixed order, and fillValues writes the fields back to the matching
 * data columns. Reading and writing use the same mapping: data1 holds the formatted address, and
 * data4 to data10 hold the parts from street to country.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentValues;
import android.database.Cursor;

import com.cydalin.mobilego.daemon.target.PostalData;
import com.cydalin.mobilego.daemon.target.ChangeBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps postal address rows to PostalData objects and back; type codes 1 to 3 stand for themselves and
 * any other type is custom.
 */
class PostalAddressMapper extends ContactDataHandler {
    /**
     * Maps codes 1 to 3 to the labels "1" to "3"; writeAddress searches it by label.
     */
    private HashMap typeLabels;

    protected PostalAddressMapper(AndroidContactTarget contactTarget) {
        super(contactTarget);
        this.typeLabels = new HashMap(3);
        for (int i = 1; i <= 3; i++)
            this.typeLabels.put(Integer.valueOf(i), String.valueOf(i));
    }

    protected PostalData readFromCursor(Cursor cursor, long id) {
        PostalData address = new PostalData();
        address.setValue(id);
        this.owner.readPrimaryFlags(cursor, address);
        // Column indexes follow the data column numbers: index 1 is data1, 2 the type, 3 the
        // label, and 4 to 10 are data4 to data10. The projection must list them in that order.
        address.formattedAddress = cursor.getString(1);
        address.street = cursor.getString(4);
        address.poBox = cursor.getString(5);
        address.neighborhood = cursor.getString(6);
        address.city = cursor.getString(7);
        address.region = cursor.getString(8);
        address.postcode = cursor.getString(9);
        address.country = cursor.getString(10);
        address.type = (String) this.typeLabels.get(Integer.valueOf(cursor.getInt(2)));
        // Custom types fall back to the stored label
        if (address.type == null) {
            address.type = cursor.getString(3);
        }
        return address;
    }

    @Override
    protected boolean fillValues(ChangeBase entity, ContentValues values) {
        PostalData address = (PostalData) entity;
        return writeAddress(address, values);
    }

    @Override
    protected String getMimeType() {
        return "vnd.android.cursor.item/postal-address_v2";
    }

    protected boolean writeAddress(PostalData address, ContentValues values) {
        this.owner.writePrimaryFlags(address, values);
        // Every address part goes through the base class putValue helper.
        CalendarProviderBase.putValue(values, "data1", address.formattedAddress);
        CalendarProviderBase.putValue(values, "data4", address.street);
        CalendarProviderBase.putValue(values, "data5", address.poBox);
        CalendarProviderBase.putValue(values, "data6", address.neighborhood);
        CalendarProviderBase.putValue(values, "data7", address.city);
        CalendarProviderBase.putValue(values, "data8", address.region);
        CalendarProviderBase.putValue(values, "data9", address.postcode);
        CalendarProviderBase.putValue(values, "data10", address.country);
        // A label of "2" writes type 2. A label such as "cottage" writes type 0 with the label in
        // data3, and a null type writes neither column.
        if (address.type != null) {
            Map.Entry postalTypeEntry = findEntryByValue(typeLabels, address.type);
            if (postalTypeEntry != null) {
                values.put("data2", (Integer) postalTypeEntry.getKey());
                return true;
            }
            values.put("data2", Integer.valueOf(0));
            values.put("data3", address.type);
            return true;
        }
        // Always returns true, so an address is written even when all its parts are empty, unlike
        // an email with no address.
        return true;
    }
}
