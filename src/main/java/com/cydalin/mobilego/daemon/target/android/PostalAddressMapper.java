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
    private HashMap typeLabels;
    final AndroidContactTarget owner2;

    protected PostalAddressMapper(AndroidContactTarget manager) {
        super(manager);
        this.owner2 = manager;
        HashMap labels = new HashMap(3);
        this.typeLabels = labels;
        // Each code maps to its own digit string, e.g. 2 to "2", so known types travel as "1", "2"
        // or "3".
        for (int i = 1; i <= 3; i++)
            this.typeLabels.put(Integer.valueOf(i), String.valueOf(i));
    }

    protected PostalData readFromCursor(Cursor cursor, long id) {
        PostalData address = new PostalData();
        address.setValue(id);
        this.owner2.readBaseFields(cursor, address);
        // Cursor positions follow the data columns: 1 formatted address, 2 type, 3 label, 4 to 10
        // street through country.
        String formattedAddress = cursor.getString(1);
        address.formattedAddress = formattedAddress;
        String street = cursor.getString(4);
        address.street = street;
        String poBox = cursor.getString(5);
        address.poBox = poBox;
        String neighborhood = cursor.getString(6);
        address.neighborhood = neighborhood;
        String city = cursor.getString(7);
        address.city = city;
        String region = cursor.getString(8);
        address.region = region;
        String postcode = cursor.getString(9);
        address.postcode = postcode;
        String country = cursor.getString(10);
        address.country = country;
        int typeValue = cursor.getInt(2);
        String typeName = (String) this.typeLabels.get(Integer.valueOf(typeValue));
        address.type = typeName;
        // Custom types fall back to the stored label
        if (address.type == null) {
            String label = cursor.getString(3);
            address.type = label;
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

    /**
     * Always returns true, so an address with every field empty is still written.
     */
    protected boolean writeAddress(PostalData address, ContentValues values) {
        this.owner2.writeBaseFields(address, values);
        String formattedAddress = address.formattedAddress;
        CalendarProviderBase.putValue(values, "data1", formattedAddress);
        String street = address.street;
        CalendarProviderBase.putValue(values, "data4", street);
        String poBox = address.poBox;
        CalendarProviderBase.putValue(values, "data5", poBox);
        String neighborhood = address.neighborhood;
        CalendarProviderBase.putValue(values, "data6", neighborhood);
        String city = address.city;
        CalendarProviderBase.putValue(values, "data7", city);
        String region = address.region;
        CalendarProviderBase.putValue(values, "data8", region);
        String postcode = address.postcode;
        CalendarProviderBase.putValue(values, "data9", postcode);
        String country = address.country;
        CalendarProviderBase.putValue(values, "data10", country);
        String type = address.type;
        if (type != null) {
            String label = address.type;
            Map.Entry postalTypeEntry = findEntryByValue(typeLabels, label);
            Integer num;
            if (postalTypeEntry != null) {
                num = (Integer) postalTypeEntry.getKey();
                values.put("data2", num);
                return true;
            }
            // A type string that is not "1" to "3" is stored as custom type 0 with the string
            // itself as label.
            num = Integer.valueOf(0);
            values.put("data2", num);
            String customLabel = address.type;
            values.put("data3", customLabel);
            return true;
        }
        return true;
    }
}
