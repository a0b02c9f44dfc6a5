package com.cydalin.mobilego.daemon.cmd.target;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.MessageRecord;
import com.cydalin.mobilego.daemon.target.SendCallback;
import com.cydalin.mobilego.daemon.target.SmsProvider;
import com.cydalin.mobilego.daemon.target.ThreadRecord;

import java.util.ArrayList;

/**
 * The sms and thread modules: threads, messages (SMS and MMS rows), and sending an SMS, whose
 * sent-status broadcast updates its row in the Sent box.
 */
public class SmsCommand extends BaseHandler implements SendCallback {
    private BroadcastReceiver sentReceiver;

    public SmsCommand(Context ctx) {
        super(ctx);
    }

    private SmsProvider smsStore() {
        return this.provider.getMessages();
    }

    @Override
    protected void process(CmdRequest request, CommandMessage cmd, CmdAction action) {
        SmsProvider store = smsStore();
        // from Android 4.4 only the default SMS app may write messages
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !store.isDefaultSmsApp()) {
            this.session.sendError(request, 0, store.getErrorDescription(0));
            return;
        }
        DataRecord[] records = cmd.getData();
        int ret = 0;
        switch (action) {
            case add:
                ArrayList<DataRecord> added = new ArrayList<DataRecord>();
                for (DataRecord one : records) {
                    if (store.insertMessage(one) > 0) {
                        added.add(((MessageRecord) one).copyIfInsert());
                    }
                }
                if (added.size() > 0) {
                    reply(request, category(), added.toArray(new DataRecord[0]));
                    return;
                }
                break;
            case create:
                // send from the desktop
                for (DataRecord one : records) {
                    if (store.sendMessage((MessageRecord) one, this)) {
                        ret++;
                    }
                }
                break;
            case update:
                for (DataRecord one : records) {
                    ret += store.updateMessage(one);
                }
                break;
            case remove:
                if (records == null) {
                    ret = store.deleteAllMessages();
                    break;
                }
                for (DataRecord one : records) {
                    ret += one instanceof ThreadRecord ? store.deleteThreadMessages((ThreadRecord) one)
                            : store.deleteMessage(one);
                }
                break;
            default:
                break;
        }
        if (ret <= 0) {
            throw new UnsupportedOperationException("set nothing");
        }
        reply(request, category());
    }

    @Override
    protected boolean isCategory(CommandType type) {
        return type == CommandType.sms || type == CommandType.thread;
    }

    /**
     * None: each reply carries the namespace of its request, sms or thread.
     */
    @Override
    protected CommandType category() {
        return null;
    }

    @Override
    protected void query(CmdRequest request) {
        SmsProvider store = smsStore();
        CommandMessage cmd = (CommandMessage) request.getPayload();
        DataRecord one = cmd.getData() == null ? null : cmd.getData()[0];
        PageResponder pager = null;
        String cutValue = cmd.getParam();
        if (cutValue != null) {
            CutParam cutParam = CutParam.parse(cutValue);
            if (cutParam == null || cutParam.getLimit() <= 0) {
                throw new RuntimeException("lose CutParam");
            }
            pager = new PageResponder(this, request, cutParam);
        }
        if (cmd.getNamespace() == CommandType.thread) {
            if (pager != null) {
                store.loadAllMessages(pager);
            } else {
                reply(request, category(), store.getThreads());
            }
        } else if (one instanceof MessageRecord && ((MessageRecord) one).type != null) {
            // a box, e.g. 3 for the drafts
            int box = Integer.parseInt(((MessageRecord) one).type);
            if (pager != null) {
                store.loadMessagesByBox(pager, box);
            } else {
                reply(request, category(), store.getMessagesByBox(box));
            }
        } else if (one instanceof MessageRecord) {
            // the MMS of a thread, with header and parts
            reply(request, category(), store.getMessagesByThreadId(((MessageRecord) one).threadId));
        } else if (pager != null) {
            store.loadMessagesByThread(pager, (ThreadRecord) one);
        } else {
            reply(request, category(), store.getMessagesByThread((ThreadRecord) one));
        }
    }

    @Override
    public void onSendAction(String action) {
        if (this.sentReceiver != null) {
            return;
        }
        this.sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int type = getResultCode() == Activity.RESULT_OK ? Telephony.Sms.MESSAGE_TYPE_SENT
                        : Telephony.Sms.MESSAGE_TYPE_FAILED;
                smsStore().updateStatus(Uri.parse(intent.getStringExtra("sms_uri")), type,
                        intent.getIntExtra("errorCode", 0));
            }
        };
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this.sentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this.sentReceiver, filter);
        }
    }

    @Override
    public void release() {
        if (this.sentReceiver != null) {
            this.context.unregisterReceiver(this.sentReceiver);
            this.sentReceiver = null;
        }
        super.release();
    }
}
