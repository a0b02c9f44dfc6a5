/*
 * Builds the SMS message query for one page source and turns each row into a SmsRecord through
 * owner.cursorToRecord. Callers set type and threadFilter before calling query(). type takes
 * priority; otherwise the thread filter chooses the selection. Rows use owner.SMS_PROJECTION and
 * come oldest first.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Sms.Draft;

import com.cydalin.mobilego.daemon.target.PageCallback;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.SmsRecord;
import com.cydalin.mobilego.daemon.target.SmsThread;

import java.util.Iterator;

class SmsMessageQuery implements PageCallback {
    final SmsStore owner;
    SmsThread threadFilter;
    Integer type;

    SmsMessageQuery(SmsStore owner) {
        this.owner = owner;
    }

    @Override
    public Cursor query() {
        Uri uri = Sms.CONTENT_URI;
        String selection = null;
        String[] selectionArgs = null;
        String manufacturer = null;
        int sdkVersion = 0;
        Cursor result = null;
        // Type 3 reads the draft URI with no selection. Any other non-null type returns null
        // without querying.
        if (type != null) {
            switch(type) {
            case 3:
                uri = Draft.CONTENT_URI;
                selection = null;
                break;
            default:
                return result;
            }
        } else {
            uri = Sms.CONTENT_URI;
            // A thread id of "0" selects messages with no thread. "-1" excludes the threads held
            // in owner.cachedList, and any other id selects that one thread. A null filter or a
            // null id leaves the selection null, so every message is returned.
            if (threadFilter == null || threadFilter.id == null || !threadFilter.id.equals("0")) {
                if (threadFilter != null && threadFilter.id != null && threadFilter.id.equals("-1")) {
                    if (owner.cachedList != null) {
                        String threadString = "";
                        for (Iterator iterator = owner.cachedList.iterator(); iterator
                                .hasNext();) {
                            String threadID = (String) iterator.next();
                            threadString = threadString + threadID + ",";
                        }
                        // Trimming the trailing comma turns the cached ids ["4","9"] from "4,9,"
                        // into "thread_id not in (4,9)".
                        String selectedIds = threadString.substring(0, threadString
                                .length() - 1);
                        selection = "thread_id not in (" + selectedIds + ")";
                    } else {
                        // With no cached list, the selection matches only thread_id -1.
                        selection = "thread_id=-1";
                    }
                } else if (threadFilter != null && threadFilter.id != null) {
                    selection = "thread_id=?";
                    // The id is passed as a bound argument rather than joined into the selection
                    // text.
                    selectionArgs = new String[] { threadFilter.id };
                }
            } else {
                manufacturer = Build.MANUFACTURER;
                sdkVersion = Build.VERSION.SDK_INT;
                // On HTC devices with an SDK above 7, threadless messages are read from the draft
                // URI instead of the "thread_id is null" selection.
                if (manufacturer.equalsIgnoreCase("HTC") && (sdkVersion > 7)) {
                    uri = Draft.CONTENT_URI;
                    selection = null;
                } else {
                    selection = "thread_id is null";
                }
            }
        }
        String sortOrder = "date ASC";
        String[] projection = owner.SMS_PROJECTION;
        result = owner.contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        return result;
    }

    @Override
    public DataRecord toRecord(Cursor cursor) {
        return readMessage(cursor);
    }

    public SmsRecord readMessage(Cursor messageCursor) {
        return owner.cursorToRecord(messageCursor);
    }
}
