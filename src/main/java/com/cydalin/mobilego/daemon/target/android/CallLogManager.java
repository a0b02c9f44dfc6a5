/*
 * Reads, counts, inserts and deletes call log rows through the platform call log provider, turning
 * each row into a CallLogRecord and back. getAllCalls and insertCall convert the duration between
 * the provider's seconds and the record's milliseconds, so a record that is read and written back
 * keeps its duration. Record ids tie the calls together: insertCall writes the new row id into the
 * record, and deleteCall removes the row with that id.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cydalin.mobilego.daemon.exception.OperationFailedException;
import com.cydalin.mobilego.daemon.target.CallLogGateway;
import com.cydalin.mobilego.daemon.target.CallLogRecord;

import java.util.ArrayList;

public class CallLogManager implements CallLogGateway {
    private ContentResolver contentResolver;
    /**
     * Holds the cursor of the latest getAllCalls query, which is closed before that call returns.
     */
    private Cursor cursor;
    private Uri callsUri = android.provider.CallLog.Calls.CONTENT_URI;

    public CallLogManager(Context context) {
        this.contentResolver = context.getContentResolver();
        callsUri = callsUri.buildUpon().appendQueryParameter("allow_voicemails", "true").build();
    }

    @Override
    public void deleteAll() {
        // With no selection, every row the provider exposes at this URI is removed.
        this.contentResolver.delete(android.provider.CallLog.Calls.CONTENT_URI, null, null);
    }

    @Override
    public void deleteCall(CallLogRecord callInfo)
            throws OperationFailedException {
        if (callInfo != null) {
            String id = callInfo.getId();
            // The id is bound as a selection argument, so a record with id "42" removes only the
            // row whose _id is 42.
            int deleted = this.contentResolver.delete(android.provider.CallLog.Calls.CONTENT_URI, "_id=?", new String[]{id});
            // No matching row, for example one already removed, is reported to the caller as a
            // failure; a null record is ignored without error.
            if (deleted == 0) {
                throw new OperationFailedException();
            }
        }
    }

    @Override
    public CallLogRecord[] getAllCalls() {
        Cursor calls = this.contentResolver.query(android.provider.CallLog.Calls.CONTENT_URI, null, null, null, null);
        this.cursor = calls;
        ArrayList callList = new ArrayList();
        CallLogRecord call;
        String id;
        String name;
        String number;
        long duration;
        String date;
        String type;
        // Columns are looked up by name for each row, and getColumnIndexOrThrow throws if the
        // provider lacks one of them.
        while (this.cursor.moveToNext()) {
            call = new CallLogRecord();
            id = this.cursor.getString(this.cursor.getColumnIndexOrThrow("_id"));
            name = this.cursor.getString(this.cursor.getColumnIndexOrThrow("name"));
            number = this.cursor.getString(this.cursor.getColumnIndexOrThrow("number"));
            duration = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("duration"));
            date = this.cursor.getString(this.cursor.getColumnIndexOrThrow("date"));
            type = this.cursor.getString(this.cursor.getColumnIndexOrThrow("type"));
            call.setId(id);
            // The provider stores seconds, records carry milliseconds
            call.setDuration(String.valueOf(duration * 1000L));
            call.setTime(date);
            call.setType(type);
            call.setName(name);
            call.setNumber(number);
            callList.add(call);
        }
        this.cursor.close();
        // Calls come back in the provider's default order, and an empty log gives an empty array.
        return ((CallLogRecord[]) callList.toArray(new CallLogRecord[0]));
    }

    @Override
    public int getCount() {
        Cursor countCursor = this.contentResolver.query(android.provider.CallLog.Calls.CONTENT_URI, null, null, null, null);
        int count = 0;
        // A null cursor counts as zero calls.
        if (countCursor != null) {
            count = countCursor.getCount();
            countCursor.close();
        }
        return count;
    }

    @Override
    public int insertCall(CallLogRecord call) {
        int result = 0;
        Uri uri;
        if (call != null) {
            ContentValues values = new ContentValues();
            values.put("number", call.getNumber());
            // Record durations are milliseconds, and integer division drops the remainder, so
            // "90500" is stored as 90 seconds. A non-numeric duration makes Long.valueOf throw
            // NumberFormatException.
            values.put("duration", String.valueOf(Long.valueOf(call.getDuration()).longValue() / 1000L));
            values.put("date", call.getTime());
            values.put("type", call.getType());
            // Inserts go to the calls URI with allow_voicemails set to true. The record's name is
            // not written.
            uri = android.provider.CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter("allow_voicemails", "true").build();
            uri = contentResolver.insert(uri, values);
            // On success the record takes the new row id, which deleteCall later uses. The method
            // returns 1 then, and 0 for a null record or a failed insert.
            if (uri != null) {
                call.setId(String.valueOf(ContentUris.parseId(uri)));
            }
            if (uri != null) {
                result = 1;
            }
        }
        return result;
    }
}
