/*
 * Lists SMS conversations, newest first, through the owner's content resolver. openCursor selects
 * each conversation's id, message count and snippet, and readRecord copies those three strings
 * from the current row into a ThreadRecord.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Sms.Conversations;

import com.cydalin.mobilego.daemon.target.CursorReader;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.ThreadRecord;

class SmsConversations implements CursorReader {
    final AndroidSmsProvider owner;
    SmsConversations(AndroidSmsProvider owner) {
        this.owner = owner;
    }

    @Override
    public Cursor openCursor() {
        String[] convColumns = { "_id", "msg_count", "snippet" };
        Uri convUri = Conversations.CONTENT_URI;
        // The date DESC ordering uses a column outside the projection, so the newest conversation
        // comes first.
        return owner.contentResolver.query(convUri, convColumns, null, null, "date DESC");
    }

    @Override
    public DataRecord readRecord(Cursor cursor) {
        return readConversation(cursor);
    }

    public ThreadRecord readConversation(Cursor cursor) {
        ThreadRecord thread = new ThreadRecord();
        // Column indexes follow the projection order in openCursor(), so change both together.
        thread.value = cursor.getString(0);
        thread.messageCount = cursor.getString(1);
        thread.snippet = cursor.getString(2);
        return thread;
    }
}
