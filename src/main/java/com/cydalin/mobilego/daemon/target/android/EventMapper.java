/*
 * Converts contact event rows, such as birthdays and anniversaries, to ContactDataItem objects and
 * back. Type codes 1 to 3 are labelled by their digits, and any other code falls back to the row's
 * custom label. On some device models chosen at construction, a TextConverter rewrites the date
 * text: convertTo runs on read and convertFrom on write, so records carry the same form whatever
 * the device stores.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Event;

import com.cydalin.mobilego.daemon.target.ChangeBase;
import com.cydalin.mobilego.daemon.target.ContactDataItem;

import java.util.HashMap;
import java.util.Map;

class EventMapper extends ContactDataHandler {
    /**
     * Stays null on other devices, in which case dates pass through unchanged.
     */
    private TextConverter formatter;
    private HashMap typeLabels;

    protected EventMapper(AndroidContactTarget contactTarget) {
        super(contactTarget);
        this.typeLabels = new HashMap(3);
        for (int i = 1; i <= 3; i++)
            this.typeLabels.put(Integer.valueOf(i), String.valueOf(i));
        // Runs in the constructor so the formatter is in place before any row is read or written.
        chooseFormatter();
    }

    boolean isBirthday(ContactDataItem event) {
        if (event.type != null) {
            Map.Entry eventTypeEntry = findEntryByValue(this.typeLabels, event.type);
            if (eventTypeEntry != null) {
                // A label of "3" maps to code 3, which is Event.TYPE_BIRTHDAY. Custom labels and a
                // null type are never birthdays.
                return ((Integer) eventTypeEntry.getKey()).intValue() == Event.TYPE_BIRTHDAY;
            }
        }
        return false;
    }

    // Picks a date converter for devices that store event dates in their own format
    private boolean chooseFormatter() {
        String manufacturer = Build.MANUFACTURER;
        if ("motorola".equalsIgnoreCase(manufacturer)) {
            String model = Build.MODEL;
            // Only these two models get the millisecond converter; other Motorola models keep the
            // stored text.
            if (("MB525".equalsIgnoreCase(model))
                    || ("ME722".equalsIgnoreCase(model)))
                this.formatter = new EventDateFormatter(this);
        } else if ("ZTE".equalsIgnoreCase(manufacturer)) {
            String model = Build.MODEL;
            if (model != null)
                if (model.toUpperCase().endsWith("V880"))
                    this.formatter = new ZteEventDateFormatter(this);
        }
        if (this.formatter != null)
            return true;
        return false;
    }

    protected ContactDataItem readFromCursor(Cursor cursor, long id) {
        ContactDataItem event = new ContactDataItem();
        event.setValue(id);
        event.data = cursor.getString(1);
        if (this.formatter != null) {
            event.data = this.formatter.convertTo(event.data);
        }
        int typeValue = cursor.getInt(2);
        // Anniversaries are flagged annual, and birthdays are flagged both annual and birthday.
        // Other codes leave both flags at their defaults.
        switch (typeValue) {
            default:
                break;
            case Event.TYPE_ANNIVERSARY:
                event.annual = 1;
                break;
            case Event.TYPE_BIRTHDAY:
                event.annual = 1;
                event.birthday = 1;
        }
        event.type = (String) this.typeLabels.get(Integer.valueOf(typeValue));
        if (event.type == null) {
            event.type = cursor.getString(3);
        }
        return event;
    }

    @Override
    protected boolean fillValues(ChangeBase entity, ContentValues values) {
        ContactDataItem event = (ContactDataItem) entity;
        return writeEvent(event, values);
    }

    @Override
    protected String getMimeType() {
        return "vnd.android.cursor.item/contact_event";
    }

    protected boolean writeEvent(ContactDataItem event, ContentValues values) {
        this.owner.writePrimaryFlags(event, values);
        if (this.formatter != null) {
            // The converted text replaces event.data on the item itself, so afterwards the
            // caller's item holds the device form.
            event.data = this.formatter.convertFrom(event.data);
        }
        CalendarProviderBase.putValue(values, "data1", event.data);
        if (event.type != null) {
            Map.Entry eventTypeEntry = findEntryByValue(this.typeLabels, event.type);
            if (eventTypeEntry != null) {
                values.put("data2", (Integer) eventTypeEntry.getKey());
            } else {
                values.put("data2", Integer.valueOf(0));
                values.put("data3", event.type);
            }
        }
        // Always returns true, so an event is written even without a date, unlike an email.
        return true;
    }
}
