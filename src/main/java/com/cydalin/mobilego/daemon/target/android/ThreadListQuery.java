/*
 * Pages SMS threads into SmsThread records and resolves each thread's recipient ids to addresses.
 * open() has to run before paging: it opens the canonical address cursor and then the SMS and
 * contact cursors, all kept in fields, and close() releases them. readThread fills the counts,
 * decodes the snippet by its charset code, counts unread incoming messages, resolves addresses and
 * adds each thread id to owner.cachedList. SmsMessageQuery reads that list for its "-1" filter.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;

import com.cydalin.mobilego.daemon.target.PageCallback;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.SmsThread;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

class ThreadListQuery implements PageCallback {
    /**
     * Rows of (_id, address) from canonical-addresses, sorted by _id. Each lookup rewinds this
     * cursor and scans it in a line.
     */
    private Cursor addressCursor;
    private Cursor contactCursor;
    private final String defaultCharset = "iso-8859-1";
    private final int fallbackCode = 0;
    /**
     * Columns are type, thread_id, address, person and read, newest first. Only the "Asus A10"
     * lookup reads it.
     */
    private Cursor smsCursor;
    /**
     * A single space. recipient_ids is split on it, so "3 7" gives ["3","7"].
     */
    private final String separator = String.valueOf(' ');
    /**
     * Any result equal to skipCode makes readThread drop the thread. matchedCode is returned when
     * an address came from the SMS rows.
     */
    private final int skipCode = -2;
    private final int successCode = 0;
    private final int matchedCode = 1;

    private HashMap charsetMap;

    final SmsStore owner;

    ThreadListQuery(SmsStore owner) {
        this.owner = owner;
    }

    /**
     * Rewinds the SMS cursor and finds the first row whose thread_id equals this thread's id and
     * whose address is not null. It copies that address and returns 1, or returns 0 when there is
     * no such row.
     */
    private int lookupAddressByThread(SmsThread thread) {
        int result = 0;
        if (smsCursor != null && smsCursor.moveToFirst()) {
            long threadId = Long.valueOf(thread.id).longValue();
            do {
                if (smsCursor.getLong(1) == threadId) {
                    if (!smsCursor.isNull(2)) {
                      thread.address = smsCursor.getString(2);
                      return 1;
                    }
                }
            } while (smsCursor.moveToNext());
        }
        return result;
    }

    private int resolveAddress(SmsThread thread, String addressId) {
        String model = Build.MODEL;
        String address;
        int result = 0;

        // Only the "Asus A10" model tries the SMS rows first. Other models switch on 0 and go
        // straight to the canonical address, as does a failed Asus lookup. A null canonical
        // address leaves thread.address unchanged.
        switch (model.equals("Asus A10") ? lookupAddressByThread(thread) : 0) {
        case -2:
            result = skipCode;
            break;
        case 0:
            address = lookupCanonicalAddress(addressId);
            if (address != null) {
                thread.address = address;
            }
            break;
        case 1:
            result = matchedCode;
        }
        return result;
    }

    /**
     * Reuses one holder for every id, hands each non-null address to the RecipientJoiner, and
     * stores joiner.joined as the thread's address. It returns 0 in every case.
     */
    private int resolveAddresses(SmsThread thread, String[] addressIds) {
        RecipientJoiner joiner = new RecipientJoiner(this);
        SmsThread address = new SmsThread();
        int length = addressIds.length;

        for (int i = successCode; i < length; i++) {
            address.address = lookupCanonicalAddress(addressIds[i]);
            if (address.address != null) {
                joiner.appendAddress(address);
            }
        }
        thread.address = joiner.joined;
        return 0;
    }

    /**
     * Returns the address of the canonical row whose _id equals rawId, so "7" gives row 7's
     * address. Returns null when the cursor is missing or empty or when no row matches.
     */
    private String lookupCanonicalAddress(String rawId) {
        String result = null;
        try {
            long id;
            if (addressCursor == null) {
                return null;
            } else if (addressCursor.moveToFirst()) {
                id = Long.valueOf(rawId).longValue();
                do {
                    if (addressCursor.getLong(0) == id) {
                       return addressCursor.getString(1);
                    }
                } while (addressCursor.moveToNext());
            }
        } catch (NumberFormatException e) {
            // Non-numeric id: no address.
        }
        return result;
    }

    /**
     * The snippet's characters are turned back into bytes one for one with ISO-8859-1 and decoded
     * with the charset mapped from its code. A code of 106 decodes as utf-8. Null or empty text,
     * code 0 and unmapped codes leave the text as it is.
     */
    private String decodeText(String text, int encoding) {
        String typeName = null;

        if (text != null && text.length() > 0 && encoding != 0) {
            typeName = (String)getCharsetMap().get(encoding);
            if (typeName != null) {
                try {
                    byte[] textBytes = text.getBytes("iso-8859-1");
                    text = new String(textBytes, typeName);
                } catch (UnsupportedEncodingException e) {
                    // Unsupported charset: the text is kept as is.
                }
            }
        }
        return text;
    }

    /**
     * Ready means the canonical address cursor opened, or the device is an "Asus A10", which can
     * find addresses from the SMS rows instead. The result of openQueries is ignored, so either of
     * those cursors may stay null.
     */
    final boolean open() {
        String deviceModel = Build.MODEL;
        boolean isAsusA10 = deviceModel.equals("Asus A10");
        boolean ready = false;

        String[] addressColumns;
        Uri addressUri = Uri.parse("content://mms-sms/canonical-addresses");

        addressColumns = (new String[] {
            "_id", "address"
        });
        try {
            addressCursor = owner.contentResolver.query(addressUri, addressColumns, null, null, "_id");
        } catch (Exception ex) {
        }
        ready = addressCursor != null;
        if (isAsusA10) {
            ready = true;
        }
        if (ready) {
            openQueries();
        }
        return ready;
    }

    /**
     * Opens only cursors that are still null, so calling open again reuses them. Returns true only
     * when both are open.
     */
    private boolean openQueries() {
        if (smsCursor == null) {
            String[] smsColumns = {
                "type", "thread_id", "address", "person", "read"
            };
            try {
                smsCursor = owner.contentResolver.query(Sms.CONTENT_URI, smsColumns, null, null, "date DESC");
            } catch (Exception e) {
                // The cursor stays unset on failure.
            }
        }
        if (contactCursor == null) {
            try {
                String selection = "mimetype='vnd.android.cursor.item/phone_v2'";
                contactCursor = owner.contentResolver.query(ContactsContract.Data.CONTENT_URI, owner.CONTACT_PROJECTION, selection, null, "raw_contact_id");
            } catch (Exception e) {
                // The cursor stays unset on failure.
            }
        }
        return smsCursor != null && contactCursor != null;
    }

    /**
     * Each cursor is set to null after closing, so a later open() queries again.
     */
    final void close() {
        if (addressCursor != null) {
            addressCursor.close();
            addressCursor = null;
        }
        if (smsCursor != null) {
            smsCursor.close();
            smsCursor = null;
        }
        if (contactCursor != null) {
            contactCursor.close();
            contactCursor = null;
        }
    }

    /**
     * Built on first use and then reused. The int key passed from decodeText is boxed to an
     * Integer, so it matches these keys.
     */
    private HashMap getCharsetMap() {
        if (charsetMap == null) {
            charsetMap = new HashMap(15);
            charsetMap.put(Integer.valueOf(106), "utf-8");
            charsetMap.put(Integer.valueOf(3), "us-ascii");
            charsetMap.put(Integer.valueOf(4), "iso-8859-1");
            charsetMap.put(Integer.valueOf(5), "iso-8859-2");
            charsetMap.put(Integer.valueOf(6), "iso-8859-3");
            charsetMap.put(Integer.valueOf(7), "iso-8859-4");
            charsetMap.put(Integer.valueOf(8), "iso-8859-5");
            charsetMap.put(Integer.valueOf(9), "iso-8859-6");
            charsetMap.put(Integer.valueOf(10), "iso-8859-7");
            charsetMap.put(Integer.valueOf(11), "iso-8859-8");
            charsetMap.put(Integer.valueOf(12), "iso-8859-9");
            charsetMap.put(Integer.valueOf(17), "shift_JIS");
            charsetMap.put(Integer.valueOf(2026), "big5");
            charsetMap.put(Integer.valueOf(1000), "iso-10646-ucs-2");
            charsetMap.put(Integer.valueOf(1015), "utf-16");
        }
        return charsetMap;
    }

    @Override
    public Cursor query() {
        String[] projection = {
           "_id", "message_count", "snippet", "date",
           "recipient_ids", "read", "snippet_cs"
        };
        // Queries the threads URI with simple=true, keeps only ids above 0, newest first.
        // readThread reads the columns by these indexes.
        Uri threadUri = Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
        return owner.contentResolver.query(threadUri, projection, "_id >0", null, "date DESC");
    }

    @Override
    public DataRecord toRecord(Cursor cursor) {
        return readThread(cursor);
    }

    public SmsThread readThread(Cursor cursor) {
        SmsThread thread = null;
        thread = new SmsThread();
        thread.id = cursor.getString(0);
        // The count comes from owner.countByThread, not from the message_count column at index 1.
        thread.messageCount = String.valueOf(owner.countByThread(thread.id));
        thread.snippet = cursor.getString(2);
        thread.date = cursor.getString(3);
        thread.read = String.valueOf(cursor.getInt(5));
        int encoding = cursor.getInt(6);
        thread.snippet = decodeText(thread.snippet, encoding);
        // Counts this thread's rows with read 0 and type 1. For id "12" the selection is
        // "thread_id = 12 and read = 0 and type = 1".
        String where = "thread_id = " + thread.id + " and read = 0 and type = 1";
        String[] unreadColumns = { "thread_id", "read", "type" };
        Cursor unreadCursor = owner.contentResolver.query(Sms.CONTENT_URI, unreadColumns, where, null, null);
        if (unreadCursor != null) {
            thread.unreadCount = String.valueOf(unreadCursor.getCount());
            unreadCursor.close();
        }

        String recipientIds = cursor.getString(4);
        int matchCode = successCode;
        if (recipientIds != null) {
            // A single id goes through resolveAddress and several go through resolveAddresses. A
            // null recipient_ids leaves the address unset and the match code at success.
            String[] recipientIdList = recipientIds.split(separator);
            if (recipientIdList.length == 1) {
                matchCode = resolveAddress(thread, recipientIdList[0]);
            } else {
                matchCode = resolveAddresses(thread, recipientIdList);
            }
        }
        if (matchCode == skipCode) {
            thread = null;
        }
        // The list is created on the first record. Each thread id is added in paging order.
        if (owner.cachedList == null) {
            owner.cachedList = new ArrayList();
        }
        owner.cachedList.add(thread.id);
        return thread;
    }
}
