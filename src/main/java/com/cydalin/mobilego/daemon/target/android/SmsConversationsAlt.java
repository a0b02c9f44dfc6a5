/*
 * Pages SMS conversations, newest first, as SmsThread records. query() selects each conversation's
 * id, message count and snippet, and toRecord copies those three strings from the current row.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Sms.Conversations;

import com.cydalin.mobilego.daemon.target.PageCallback;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.SmsThread;

class SmsConversationsAlt implements PageCallback {
    final SmsStore owner;
    SmsConversationsAlt(SmsStore owner) {
        this.owner = owner;
    }

    @Override
    public Cursor query() {
        String[] convColumns = { "_id", "msg_count", "snippet" };
        Uri convUri = Conversations.CONTENT_URI;
        return owner.contentResolver.query(convUri, convColumns, null, null, "date DESC");
    }

    @Override
    public DataRecord toRecord(Cursor cursor) {
        return readConversation(cursor);
    }

    public SmsThread readConversation(Cursor cursor) {
        SmsThread thread = new SmsThread();
        // Indexes follow the projection order in query(): 0 is _id, 1 is msg_count and 2 is
        // snippet.
        thread.id = cursor.getString(0);
        thread.messageCount = cursor.getString(1);
        thread.snippet = cursor.getString(2);
        return thread;
    }
}
