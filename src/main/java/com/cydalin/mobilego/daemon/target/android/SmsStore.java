/*
 * Reads and writes the device's SMS and MMS messages through the Android telephony content
 * providers, and sends SMS through SmsManager. SMS rows are turned into SmsRecord objects through
 * a fixed column projection. MMS rows are read and written with their header columns, their
 * address rows and their part rows, all keyed by the MMS row id. Thread lists and per-folder or
 * per-thread message lists are built by query objects passed to querySingle or querySingleNoParam,
 * and several of these methods refresh contentResolver from the context before querying. Sending
 * first writes a row into the sent box, then carries that row's uri in the send-result broadcast.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.provider.Settings.Secure;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.target.ChangeType;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.ContactBatchSink;
import com.cydalin.mobilego.daemon.target.MmsHeader;
import com.cydalin.mobilego.daemon.target.MmsPart;
import com.cydalin.mobilego.daemon.target.SendCallback;
import com.cydalin.mobilego.daemon.target.SmsProvider;
import com.cydalin.mobilego.daemon.target.SmsRecord;
import com.cydalin.mobilego.daemon.target.SmsThread;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements SmsProvider on top of the shared provider base class, whose contentResolver and
 * context fields every method here uses.
 */
@SuppressLint("NewApi")
public class SmsStore extends CalendarProviderBase implements SmsProvider {
    /**
     * The column order is part of the contract: cursorToRecord reads these columns by position 0
     * to 9. Any column added, removed or moved here must be matched there.
     */
    final String[] SMS_PROJECTION = new String[]{
            "_id", "type", "thread_id", "address", "person", "date", "read", "body", "locked", "subject"
    };
    final String[] CONTACT_PROJECTION = new String[]{"raw_contact_id", "display_name", "data1", "data2", "data3"};
    List cachedList = null;
    /**
     * Base uri of the MMS table, used for counting, bulk delete, inserting MMS rows, the size sum
     * and reading a thread's MMS rows.
     */
    private Uri MMS_URI = Uri.parse("content://mms");
    private Uri MMS_PART_URI = Uri.parse("content://mms/part");

    public SmsStore(Context context) {
        super(context);
    }

    /**
     * Builds a record from the cursor's current row, which must come from a query using
     * SMS_PROJECTION. It returns null when the type column is null, so callers such as getByUri
     * and findUnread can hand back null even when a row matched.
     */
    private SmsRecord cursorToRecord(Cursor cursor) {
        SmsRecord rec = new SmsRecord();
        rec.setId(cursor.getLong(0));
        rec.type = cursor.getString(1);
        if (rec.type == null) {
            return null;
        }
        rec.threadId = cursor.getString(2);
        rec.address = cursor.getString(3);
        // A row without an address takes the address of its thread. If the thread is not found,
        // getThreadInfo returns null and the row keeps no address.
        if (rec.address == null) {
            SmsThread thread = new SmsThread();
            thread.id = rec.threadId;
            thread = getThreadInfo(thread);
            if (thread != null) {
                rec.address = thread.address;
            }
        }
        rec.person = cursor.getString(4);
        rec.date = cursor.getString(5);
        rec.read = cursor.getString(6);
        rec.body = cursor.getString(7);
        rec.locked = cursor.getString(8);
        rec.subject = cursor.getString(9);
        return rec;
    }

    /**
     * Copies the record's SMS columns into values through updateColumn. A type of "0" is written
     * as "1"; every other type, including null, goes to updateColumn unchanged. For example, type
     * "0" is stored as "1" and type "2" is stored as "2".
     */
    private void fillValues(SmsRecord sms, ContentValues values) {
        if (sms.type == null || !sms.type.equals("0")) {
            updateColumn(values, "type", sms.type);
        } else {
            updateColumn(values, "type", "1");
        }
        updateColumn(values, "read", sms.read);
        updateColumn(values, "address", sms.address);
        updateColumn(values, "body", sms.body);
        updateColumn(values, "thread_id", sms.threadId);
        updateColumn(values, "person", sms.person);
        updateColumn(values, "date", sms.date);
        updateColumn(values, "locked", sms.locked);
        updateColumn(values, "subject", sms.subject);
    }

    /**
     * Adds a read row to the sent box holding only the address and body. The returned uri is the
     * handle sendSms uses to report status and to delete the row if sending fails.
     */
    private Uri insertSentSms(String to, String message) {
        ContentValues sentSms = new ContentValues();
        sentSms.put("address", to);
        sentSms.put("body", message);
        sentSms.put("read", Integer.valueOf(1));
        return this.contentResolver.insert(Sms.Sent.CONTENT_URI, sentSms);
    }

    @Override
    public int deleteAll() {
        if (countAll() + countMms() == 0) {
            return 1;
        }
        int ret = this.contentResolver.delete(Sms.CONTENT_URI, null, null);
        int mms_ret = contentResolver.delete(MMS_URI, null, null);
        // Part rows are removed separately, after their MMS rows.
        this.contentResolver.delete(MMS_PART_URI, null, null);
        return ret + mms_ret;
    }

    @Override
    public int insertMessage(DataRecord message) {
        return insertRecord((SmsRecord) message);
    }

    @Override
    public int deleteThread(SmsThread smsThread) {
        int ret = 0;
        Uri uri = Sms.CONTENT_URI;
        if (!(smsThread == null || smsThread.id == null)) {
            if (smsThread.id.equals("0")) {
                String where = "thread_id is null";
                // HTC keeps drafts without a thread in a separate table
                if (VERSION.SDK_INT > 7 && Build.MANUFACTURER.equalsIgnoreCase("HTC")) {
                    uri = Sms.Draft.CONTENT_URI;
                    where = null;
                }
                ret = this.contentResolver.delete(uri, where, null);
            } else {
                String where = "thread_id=?";
                // Locked messages survive unless the thread's locked value is a nonzero number.
                // With locked "1" the filter is only thread_id=?, so every row goes. With null or
                // "0" the filter adds " AND locked<>1". A locked value that is not a number makes
                // parseInt throw NumberFormatException.
                if (smsThread.locked == null || Integer.parseInt(smsThread.locked) == 0) {
                    where = new StringBuilder(String.valueOf(where)).append(" AND locked<>1").toString();
                }
                ret = this.contentResolver.delete(uri, where, new String[]{smsThread.id});
            }
        }
        if (uri == null || ContentUris.parseId(uri) != 0) {
            return ret;
        }
        return 0;
    }

    public int insertBatch(SmsRecord[] smsRecords) {
        return 0;
    }

    @Override
    public int insertMessages(DataRecord[] items) {
        return insertBatch((SmsRecord[]) items);
    }

    /**
     * Inserts one part row under the MMS row mmsId, then copies the part's id from the new row's
     * uri. When the part has data, updatePartData writes it only after that id exists. Failures
     * are logged and the part is still returned; its id stays as it was if the insert gave no uri.
     */
    public MmsPart insertPart(MmsPart part, String mmsId) {
        ContentValues values = new ContentValues();
        updateColumn(values, "mid", part.contentType);
        updateColumn(values, "ct", part.contentType);
        updateColumn(values, "name", part.name);
        updateColumn(values, "text", part.text);
        updateColumn(values, "cid", part.contentId);
        updateColumn(values, "fn", part.fileName);
        updateColumn(values, "cl", part.contentLocation);
        updateColumn(values, "chset", part.charset);
        try {
            // The insert is skipped when updateColumn put nothing into values.
            if (values.size() > 0) {
                Uri uri = this.contentResolver.insert(Uri.parse("content://mms/" + mmsId + "/part"), values);
                if (uri != null) {
                    part.id = String.valueOf(ContentUris.parseId(uri));
                    if (part.data != null) {
                        updatePartData(part);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("SMSManager:insert, exception:" + e.toString());
        }
        return part;
    }

    @Override
    public SmsRecord getByUri(Uri uri) {
        SmsRecord rec = null;
        if (uri != null) {
            Cursor cursor = this.contentResolver.query(uri, this.SMS_PROJECTION, null, null, null);
            if (cursor.moveToFirst()) {
                rec = cursorToRecord(cursor);
            }
            cursor.close();
        }
        return rec;
    }

    @Override
    public SmsRecord findUnread(SmsRecord inrec) {
        SmsRecord rec = null;
        Cursor cursor = this.contentResolver.query(Sms.CONTENT_URI, this.SMS_PROJECTION,
                "address =? and TYPE =1 and read=0 and body =?", new String[]{inrec.address, inrec.body}, "date DESC");
        if (cursor.moveToFirst()) {
            rec = cursorToRecord(cursor);
        }
        cursor.close();
        return rec;
    }

    @Override
    public String getThreadId(String str) {
        Set<String> recipients = new HashSet();
        String[] recipientsArray = str.split(";");
        for (String filter : recipientsArray) {
            if (!TextUtils.isEmpty(filter)) {
                recipients.add(filter);
            }
        }
        long threadId = Threads.getOrCreateThreadId(this.context, recipients);
        Log.d("bin", "str=" + str + " threadid=" + threadId);
        return String.valueOf(threadId);
    }

    /**
     * Writes part.data into the _data column of the part row with part.id. It does nothing unless
     * both are set. Long.parseLong is outside the try, so a non-numeric id throws
     * NumberFormatException to the caller.
     */
    public void updatePartData(MmsPart part) {
        if (part.id != null && part.data != null) {
            long id = Long.parseLong(part.id);
            ContentValues values = new ContentValues();
            updateColumn(values, "_data", part.data);
            if (values.size() > 0) {
                try {
                    Uri newuri = Uri.parse("content://mms/" + "/part");
                    this.contentResolver.update(ContentUris.withAppendedId(newuri, id), values, null, null);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    @Override
    public void loadAll(ContactBatchSink callback) {
        this.contentResolver = this.context.getContentResolver();
        ThreadListQuery query = new ThreadListQuery(this);
        if (query.open()) {
            querySingle(callback, query, new SmsThread[0]);
            query.close();
            return;
        }
        SimpleThreadQuery query2 = new SimpleThreadQuery(this);
        querySingle(callback, query2, new SmsThread[0]);
    }

    @Override
    public void loadByFolder(ContactBatchSink callback, int folderID) {
        this.contentResolver = this.context.getContentResolver();
        MessageQuery query = new MessageQuery(this);
        query.folderId = folderID;
        querySingle(callback, query, new SmsRecord[0]);
    }

    @Override
    public void loadMessagesOfThread(ContactBatchSink callback, SmsThread thread) {
        this.contentResolver = this.context.getContentResolver();
        MessageQuery query = new MessageQuery(this);
        query.thread = thread;
        querySingle(callback, query, new SmsRecord[0]);
    }

    /**
     * Adds an address row to the MMS row mmsId with the given address. The id parsed from the
     * returned uri is not kept, and failures are only logged.
     */
    public void insertAddress(String mmsId, String address) {
        ContentValues values = new ContentValues();
        updateColumn(values, "msg_id", mmsId);
        updateColumn(values, "address", address);
        // 151: recipient ("To") address
        updateColumn(values, "type", "151");
        try {
            if (values.size() > 0) {
                Uri newUri = this.contentResolver.insert(Uri.parse("content://mms/" + mmsId + "/addr"), values);
                if (newUri != null) {
                    ContentUris.parseId(newUri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("SMSManager:insert, exception:" + e.toString());
        }
    }

    @Override
    public boolean updateStatus(Uri uri, int type, int ret_code) {
        boolean retStatus = true;
        boolean unRead = false;
        boolean read = false;
        switch (type) {
            case 1:
            case 3:
                break;
            case 2:
            case 4:
                read = true;
                break;
            case 5:
            case 6:
                unRead = true;
                break;
            default:
                return false;
        }
        ContentValues values = new ContentValues(3);
        values.put("type", Integer.valueOf(type));
        if (unRead) {
            values.put("read", Integer.valueOf(0));
        } else if (read) {
            values.put("read", Integer.valueOf(1));
        }
        values.put("error_code", Integer.valueOf(ret_code));
        try {
            if (1 != this.contentResolver.update(uri, values, null, null)) {
                retStatus = false;
            }
        } catch (Exception e) {
            values.remove("error_code");
            if (1 != this.contentResolver.update(uri, values, null, null)) {
                retStatus = false;
            }
        }
        return retStatus;
    }

    @Override
    public boolean sendSms(SmsRecord sms, SendCallback cb) {
        if (sms.address == null) {
            Log.e("SendSms", "address is null");
            return false;
        }
        Uri uri = insertSentSms(sms.address, sms.body);
        if (uri == null) {
            Log.e("SendSms", "uri is null");
            return false;
        }
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits the body into parts that each fit one SMS. The PendingIntent list
        // must have one entry per part, so its size comes from this list.
        ArrayList<String> divideMessage = smsManager.divideMessage(sms.body);
        int count = divideMessage.size();
        Intent sentIntent = new Intent("mobilego.sms_sent_received_action");
        sentIntent.putExtra("sms_uri", uri.toString());
        // The flag value is PendingIntent.FLAG_ONE_SHOT, with FLAG_IMMUTABLE. The request code is
        // the row's id, so each message gets its own PendingIntent and its own row's uri. The same
        // PendingIntent is used for every part, so each part's send result arrives on one
        // broadcast target.
        PendingIntent sentPI = PendingIntent.getBroadcast(this.context, (int) ContentUris.parseId(uri), sentIntent,
                1073741824 | PendingIntent.FLAG_IMMUTABLE);
        ArrayList<PendingIntent> pendingSentIntent = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            pendingSentIntent.add(sentPI);
        }
        // The callback registers the broadcast action before sending starts, so results that
        // arrive right after the send are not missed.
        if (cb != null) {
            cb.registerAction("mobilego.sms_sent_received_action");
        }
        try {
            // A null delivery-intent list means no delivery reports are requested; only send
            // results are broadcast.
            smsManager.sendMultipartTextMessage(sms.address, null, divideMessage, pendingSentIntent, null);
        } catch (Exception e1) {
            int ret = 0;
            Logger.warn("SendSms:" + e1.toString());
            try {
                // On failure the sent-box row is deleted so no unsent message stays there. A
                // failure of the delete is itself only logged.
                ret = this.contentResolver.delete(uri, null, null);
            } catch (Exception e) {
                Logger.warn("SendSms:" + e.toString());
            }
            Logger.info("SendSms:Delete failed sms, ret:" + String.valueOf(ret));
            return false;
        }
        return true;
    }

    @Override
    public SmsRecord[] getByFolder(int folderID) {
        this.contentResolver = this.context.getContentResolver();
        MessageQuery query = new MessageQuery(this);
        query.folderId = folderID;
        return (SmsRecord[]) querySingleNoParam(query, new SmsRecord[0]);
    }

    @Override
    public SmsRecord[] parseReceived(Intent intent) {
        SmsMessage[] messages = Sms.Intents.getMessagesFromIntent(intent);
        SmsRecord[] smsArray = new SmsRecord[messages.length];
        for (int i = 0; i < messages.length; i++) {
            SmsMessage sms = messages[i];
            SmsRecord rec = new SmsRecord();
            rec.address = sms.getOriginatingAddress();
            rec.body = sms.getMessageBody();
            rec.date = String.valueOf(sms.getTimestampMillis());
            if (VERSION.SDK_INT >= 19 && isDefaultSmsApp()) {
                rec.read = "0";
                rec.type = "1";
                rec.locked = "0";
            }
            smsArray[i] = rec;
        }
        return smsArray;
    }

    @Override
    public int countAll() {
        int num = 0;
        Cursor cursor = this.contentResolver.query(Sms.CONTENT_URI, new String[]{"_id", "thread_id"}, null, null, null);
        if (cursor != null) {
            num = cursor.getCount();
            cursor.close();
        }
        if (VERSION.SDK_INT > 7 && Build.MANUFACTURER.equalsIgnoreCase("HTC")) {
            cursor = this.contentResolver.query(Sms.Draft.CONTENT_URI, new String[]{"_id", "thread_id"}, null, null, null);
            if (cursor != null) {
                num += cursor.getCount();
                cursor.close();
            }
        }
        return num;
    }

    @Override
    public int updateMessage(DataRecord message) {
        return updateRecord((SmsRecord) message);
    }

    @Override
    public SmsRecord findByAddressDate(SmsRecord inrec) {
        SmsRecord rec = null;
        Cursor cursor = this.contentResolver.query(Sms.CONTENT_URI, this.SMS_PROJECTION,
                "address =? and TYPE =1 and read=0 and date =?", new String[]{inrec.address, inrec.date}, "date DESC");
        if (cursor.moveToFirst()) {
            rec = cursorToRecord(cursor);
        }
        cursor.close();
        return rec;
    }

    @Override
    public SmsThread getThreadInfo(SmsThread item) {
        SmsThread info = null;
        this.contentResolver = this.context.getContentResolver();
        Uri uri = Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
        String[] projection = new String[]{"_id", "message_count", "snippet", "date", "recipient_ids", "read",
                "snippet_cs"};
        Cursor cursor = this.contentResolver.query(uri, projection, "_id = ?",
                new String[]{String.valueOf(item.id)}, null);
        // Null is returned when no thread has this id. The cursor is closed on either path.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            ThreadListQuery query = new ThreadListQuery(this);
            query.open();
            info = query.readThread(cursor);
            query.close();
        }
        if (cursor != null) {
            cursor.close();
        }
        return info;
    }

    @Override
    public String getDefaultSmsHint(int result) {
        String hint = null;
        switch (result) {
            case 0:
                hint = "4.4 system,not set mobilego for default sms app";
                break;
        }
        return hint;
    }

    @Override
    public String getThreadIdByAddress(String address) {
        String tid = null;
        String str = "address = ? ";
        Cursor cursor = this.contentResolver.query(Sms.CONTENT_URI, new String[]{"thread_id"}, str,
                new String[]{String.valueOf(address)}, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            tid = cursor.getString(0);
        }
        cursor.close();
        return tid;
    }

    /**
     * Adds the sender address row to the MMS row mmsId. The address column always holds the fixed
     * token that getSenderAddress later skips. The returned id is not kept, and failures are only
     * logged.
     */
    public void insertSenderAddress(String mmsId, String address) {
        ContentValues values = new ContentValues();
        updateColumn(values, "msg_id", mmsId);
        // 137: sender ("From") address, filled in by the provider
        updateColumn(values, "type", "137");
        updateColumn(values, "address", "insert-address-token");
        try {
            if (values.size() > 0) {
                Uri newUri = this.contentResolver.insert(Uri.parse("content://mms/" + mmsId + "/addr"), values);
                if (newUri != null) {
                    ContentUris.parseId(newUri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("SMSManager:insert, exception:" + e.toString());
        }
    }

    @Override
    public int countMms() {
        Cursor cursor = this.contentResolver.query(this.MMS_URI, new String[]{"_id", "thread_id"}, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
        return 0;
    }

    @Override
    public int deleteMessage(DataRecord message) {
        return deleteRecord((SmsRecord) message);
    }

    @Override
    public SmsRecord findSentByBody(SmsRecord inrec) {
        SmsRecord rec = inrec;
        Cursor cursor = this.contentResolver.query(Sms.CONTENT_URI, this.SMS_PROJECTION,
                "address =? and TYPE =2 and body =?", new String[]{inrec.address, inrec.body}, "date DESC");
        if (cursor.moveToFirst()) {
            rec = cursorToRecord(cursor);
        }
        cursor.close();
        return rec;
    }

    @Override
    public SmsRecord[] getMessagesOfThread(SmsThread thread) {
        this.contentResolver = this.context.getContentResolver();
        MessageQuery query = new MessageQuery(this);
        query.thread = thread;
        return (SmsRecord[]) querySingleNoParam(query, new SmsRecord[0]);
    }

    @Override
    public SmsRecord[] getMessagesByThreadId(String threadId) {
        List<SmsRecord> items = new ArrayList();
        String thread_id = "thread_id = ? ";
        Cursor cursor_query = this.contentResolver.query(this.MMS_URI, null, thread_id,
                new String[]{String.valueOf(threadId)}, null);
        if (cursor_query.getCount() > 0) {
            while (cursor_query.moveToNext()) {
                SmsRecord record = new SmsRecord();
                String id = cursor_query.getString(cursor_query.getColumnIndex("_id"));
                record.setId(Long.parseLong(id));
                record.threadId = cursor_query.getString(cursor_query.getColumnIndex("thread_id"));
                record.date = cursor_query.getString(cursor_query.getColumnIndex("date"));
                record.read = cursor_query.getString(cursor_query.getColumnIndex("read"));
                record.type = cursor_query.getString(cursor_query.getColumnIndex("msg_box"));
                record.locked = cursor_query.getString(cursor_query.getColumnIndex("locked"));
                record.address = getSenderAddress(id);
                MmsHeader header = new MmsHeader();
                header.expiry = cursor_query.getString(cursor_query.getColumnIndex("exp"));
                header.contentType = cursor_query.getString(cursor_query.getColumnIndex("ct_t"));
                header.messageClass = cursor_query.getString(cursor_query.getColumnIndex("m_cls"));
                header.messageType = cursor_query.getString(cursor_query.getColumnIndex("m_type"));
                header.version = cursor_query.getString(cursor_query.getColumnIndex("v"));
                header.messageSize = cursor_query.getString(cursor_query.getColumnIndex("m_size"));
                header.priority = cursor_query.getString(cursor_query.getColumnIndex("pri"));
                header.readReport = cursor_query.getString(cursor_query.getColumnIndex("rr"));
                header.deliveryReport = cursor_query.getString(cursor_query.getColumnIndex("d_rpt"));
                header.seen = cursor_query.getString(cursor_query.getColumnIndex("seen"));
                header.subjectCharset = cursor_query.getString(cursor_query.getColumnIndex("sub_cs"));
                String model = Build.MODEL;
                // these models already store the subject decoded
                if (!model.equalsIgnoreCase("SCH-I545") && !model.equalsIgnoreCase("HTC_M8x")) {
                    String subject = cursor_query.getString(cursor_query.getColumnIndex("sub"));
                    if (subject != null) {
                        try {
                            // Reverses text that was stored as Latin-1 characters of UTF-8 bytes.
                            // For example, "é" stored as the two characters "Ã©" gives the bytes
                            // C3 A9, which decode back to "é". If an encoding is missing, the
                            // subject stays null.
                            header.subject = new String(subject.getBytes("iso-8859-1"), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    header.subject = cursor_query.getString(cursor_query.getColumnIndex("sub"));
                }
                record.mmsHeader = header;
                record.parts = getParts(id);
                items.add(record);
            }
        }
        cursor_query.close();
        return (SmsRecord[]) items.toArray(new SmsRecord[0]);
    }

    /**
     * Stores a record as SMS when it has no parts and as MMS otherwise. A null or empty address is
     * replaced by "0000" on the caller's record itself. It returns 1 when the insert gives a
     * nonzero id and 0 when the id is 0 or nothing was inserted.
     */
    public int insertRecord(SmsRecord rec) {
        ContentValues values = new ContentValues();
        Uri result = null;
        Log.d("bin", "number=" + rec.address + "  threadid=" + rec.threadId);
        if (rec.address == null || rec.address.length() == 0) {
            rec.address = "0000";
        }
        if (rec.parts == null || rec.parts.size() <= 0) {
            fillValues(rec, values);
            try {
                if (values.size() > 0) {
                    result = this.contentResolver.insert(Sms.CONTENT_URI, values);
                    if (result != null) {
                        // On success the record takes the new row id and is marked as an insert.
                        long id = ContentUris.parseId(result);
                        rec.setId(id);
                        rec.changeType = ChangeType.insert;
                        if (id != 0) {
                            return 1;
                        }
                        return 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.info("SMSManager:insert, exception:" + e.toString());
            }
            // Reached after an exception or when nothing was inserted. If the insert worked but a
            // later step threw, result is already set and 1 is returned.
            return result != null ? 1 : 0;
        } else {
            return insertMms(rec);
        }
    }

    /**
     * Counts the SMS rows of a thread; MMS rows are not included.
     */
    public int countByThread(String threadId) {
        String thread_id = "thread_id = ? ";
        Cursor cursor_query = this.contentResolver.query(Sms.CONTENT_URI, null, thread_id,
                new String[]{String.valueOf(threadId)}, null);
        int count = cursor_query.getCount();
        cursor_query.close();
        return count;
    }

    @Override
    public long getTotalMmsSize() {
        Cursor cursor_query = this.contentResolver.query(this.MMS_URI, new String[]{"sum(m_size) as total"}, null, null, null);
        cursor_query.moveToFirst();
        long total = cursor_query.getLong(0);
        cursor_query.close();
        return total;
    }

    /**
     * Inserts the MMS row first, because its id keys everything else. The recipient row, the
     * sender row and each part are then added under that id, in that order. mmsHeader must not be
     * null: these reads sit outside the try, so a null header throws to the caller. A part insert
     * that fails does not change the return value.
     */
    public int insertMms(SmsRecord rec) {
        ContentValues values = new ContentValues();
        Uri result = null;
        if (rec.address == null || rec.address.length() == 0) {
            rec.address = "0000";
        }
        updateColumn(values, "thread_id", rec.threadId);
        updateColumn(values, "date", rec.date);
        updateColumn(values, "read", rec.read);
        updateColumn(values, "locked", rec.locked);
        updateColumn(values, "msg_box", rec.type);
        updateColumn(values, "ct_t", rec.mmsHeader.contentType);
        updateColumn(values, "exp", rec.mmsHeader.expiry);
        updateColumn(values, "m_cls", rec.mmsHeader.messageClass);
        updateColumn(values, "m_type", rec.mmsHeader.messageType);
        updateColumn(values, "v", rec.mmsHeader.version);
        updateColumn(values, "m_size", rec.mmsHeader.messageSize);
        updateColumn(values, "pri", rec.mmsHeader.priority);
        updateColumn(values, "rr", rec.mmsHeader.readReport);
        updateColumn(values, "d_rpt", rec.mmsHeader.deliveryReport);
        updateColumn(values, "seen", rec.mmsHeader.seen);
        updateColumn(values, "sub", rec.mmsHeader.subject);
        updateColumn(values, "sub_cs", rec.mmsHeader.subjectCharset);
        try {
            if (values.size() > 0) {
                result = this.contentResolver.insert(this.MMS_URI, values);
                if (result != null) {
                    long id = ContentUris.parseId(result);
                    rec.setId(id);
                    rec.changeType = ChangeType.insert;
                    String mms_id = String.valueOf(id);
                    insertAddress(mms_id, rec.address);
                    insertSenderAddress(mms_id, rec.address);
                    for (MmsPart item : (List<MmsPart>) rec.parts) {
                        insertPart(item, mms_id);
                    }
                    if (id != 0) {
                        return 1;
                    }
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("SMSManager:insert, exception:" + e.toString());
        }
        return result != null ? 1 : 0;
    }

    /**
     * Reads every part row whose mid equals mms_id, including the _data value that updatePartData
     * writes, and returns them as a list of MmsPart. The list is empty when there are none.
     */
    public List getParts(String mms_id) {
        List<MmsPart> items = new ArrayList();
        String mid = "mid = ? ";
        Cursor cursor_query = this.contentResolver.query(this.MMS_PART_URI, null, mid,
                new String[]{String.valueOf(mms_id)}, null);
        if (cursor_query.getCount() > 0) {
            while (cursor_query.moveToNext()) {
                MmsPart part = new MmsPart();
                part.id = cursor_query.getString(cursor_query.getColumnIndex("_id"));
                part.contentType = cursor_query.getString(cursor_query.getColumnIndex("ct"));
                part.name = cursor_query.getString(cursor_query.getColumnIndex("name"));
                part.text = cursor_query.getString(cursor_query.getColumnIndex("text"));
                part.data = cursor_query.getString(cursor_query.getColumnIndex("_data"));
                part.fileName = cursor_query.getString(cursor_query.getColumnIndex("fn"));
                part.contentId = cursor_query.getString(cursor_query.getColumnIndex("cid"));
                part.contentLocation = cursor_query.getString(cursor_query.getColumnIndex("cl"));
                part.charset = cursor_query.getString(cursor_query.getColumnIndex("chset"));
                items.add(part);
            }
        }
        cursor_query.close();
        return items;
    }

    @Override
    public SmsThread[] getThreads() {
        SmsThread[] smsThreadArr;
        this.contentResolver = this.context.getContentResolver();
        ThreadListQuery query = new ThreadListQuery(this);
        if (query.open()) {
            smsThreadArr = (SmsThread[]) querySingleNoParam(query, new SmsThread[0]);
            query.close();
        } else {
            SimpleThreadListQuery query2 = new SimpleThreadListQuery(this);
            smsThreadArr = (SmsThread[]) querySingleNoParam(query2, new SmsThread[0]);
        }
        return smsThreadArr;
    }

    /**
     * Rewrites every column from fillValues on the SMS row with the record's id. It returns the
     * number of rows changed, and 0 when the record has no raw id or its id is 0.
     */
    public int updateRecord(SmsRecord rec) {
        Uri updatedUri = null;
        if (rec.getRawId() != null) {
            long id = rec.getId();
            updatedUri = ContentUris.withAppendedId(Sms.CONTENT_URI, id);
            ContentValues values = new ContentValues();
            fillValues(rec, values);
            if (values.size() > 0) {
                int result = this.contentResolver.update(updatedUri, values, null, null);
                if (updatedUri == null || ContentUris.parseId(updatedUri) != 0) {
                    return result;
                }
                return 0;
            }
        }
        return 0;
    }

    /**
     * Returns the address of the first address row of this MMS that is not the placeholder sender
     * row, or null when there is none. For example, rows [137 with the token, 151 "+100"] give
     * "+100". Any other row counts as well, whatever its type.
     */
    public String getSenderAddress(String msg_id) {
        String address = null;
        String str = "msg_id = ? ";
        Cursor all_cursor = this.contentResolver.query(Uri.parse("content://mms/" + msg_id + "/" + "addr" + "/"), null,
                str, new String[]{String.valueOf(msg_id)}, null);
        while (all_cursor.moveToNext()) {
            String type = all_cursor.getString(all_cursor.getColumnIndex("type"));
            String addr = all_cursor.getString(all_cursor.getColumnIndex("address"));
            // skip the placeholder sender entry
            if (!type.equals("137") || !addr.equalsIgnoreCase("insert-address-token")) {
                address = addr;
                break;
            }
        }
        all_cursor.close();
        return address;
    }

    @Override
    public boolean isDefaultSmsApp() {
        // Compares the system's default SMS application setting with this app's package name. A
        // null or empty setting gives false.
        String deftPackageName = Secure.getString(this.context.getContentResolver(), "sms_default_application");
        if (!TextUtils.isEmpty(deftPackageName) && deftPackageName.equals("com.cydalin.mobilego")) {
            return true;
        }
        return false;
    }

    /**
     * Deletes the SMS row with the record's id. It returns the delete count, and 0 when the record
     * has no raw id or its id is 0.
     */
    public int deleteRecord(SmsRecord rec) {
        int result = 0;
        Uri deletedUri = null;
        if (rec.getRawId() != null) {
            long id = rec.getId();
            deletedUri = ContentUris.withAppendedId(Sms.CONTENT_URI, id);
            int result2 = this.contentResolver.delete(deletedUri, null, null);
            if (deletedUri == null) {
                result = result2;
            } else if (ContentUris.parseId(deletedUri) != 0) {
                result = result2;
            }
        }
        return result;
    }
}
