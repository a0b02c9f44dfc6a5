/*
 * Builds the SMS cursor for one read pass from the thread and boxType fields, which must be set
 * before openCursor, and turns each row into a MessageRecord through the owning
 * AndroidSmsProvider. openCursor returns null for any boxType other than null or the draft type,
 * and every query is ordered by date ascending with the owner's smsProjection.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import com.cydalin.mobilego.daemon.target.CursorReader;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.MessageRecord;
import com.cydalin.mobilego.daemon.target.ThreadRecord;

class SmsQuery implements CursorReader {
    ThreadRecord thread;
    Integer boxType;
    final AndroidSmsProvider owner;

    SmsQuery(AndroidSmsProvider owner) {
        this.owner = owner;
    }

    @Override
    public Cursor openCursor() {
        Uri uri = null;
        String selection = null;
        String[] selectionArgs = null;
        if (boxType == null) {
            uri = Telephony.Sms.CONTENT_URI;
            // Thread value "0" selects messages with no thread: on the one manufacturer checked,
            // above API level 7, the drafts Uri is used instead of a filter, elsewhere rows whose
            // thread_id is null.
            if (thread != null && thread.value != null && thread.value.equals("0")) {
                if (Build.MANUFACTURER.equalsIgnoreCase("HTC")
                        && Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                    uri = Telephony.Sms.Draft.CONTENT_URI;
                } else {
                    selection = "thread_id is null";
                }
            } else if (thread != null && thread.value != null && thread.value.equals("-1")) {
                // Thread value "-1" selects messages outside the listed threads; ids "3" and "7"
                // build "3,7" and the selection thread_id not in (3,7), while a null list gives
                // thread_id=-1.
                if (owner.listedThreadIds != null) {
                    String args = "";
                    for (Object id : owner.listedThreadIds) {
                        // Each id is cast to String, so the list has to hold strings or the cast
                        // throws ClassCastException.
                        args += (String) id + ",";
                    }
                    args = args.substring(0, args.length() - 1);
                    selection = "thread_id not in (" + args + ")";
                } else {
                    selection = "thread_id=-1";
                }
            } else if (thread != null && thread.value != null) {
                selection = "thread_id=?";
                selectionArgs = new String[]{thread.value};
            }
        } else if (boxType == Telephony.Sms.MESSAGE_TYPE_DRAFT) {
            uri = Telephony.Sms.Draft.CONTENT_URI;
        } else {
            return null;
        }

        // With no thread set, selection stays null and every SMS in the chosen Uri is returned,
        // oldest first.
        return owner.contentResolver.query(uri, owner.smsProjection, selection, selectionArgs, "date ASC");
    }

    @Override
    public DataRecord readRecord(Cursor c) {
        return toSms(c);
    }

    public MessageRecord toSms(Cursor c) {
        return owner.readMessage(c);
    }
}
