package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.target.ContactAccount;
import com.cydalin.mobilego.daemon.target.ContactChange;
import com.cydalin.mobilego.daemon.target.ContactStore;
import com.cydalin.mobilego.daemon.target.DataRecord;

import java.util.ArrayList;
import java.util.List;

public class ContactHandler extends BaseHandler {
    public ContactHandler(Context ctx) {
        super(ctx);
    }

    private ContactStore contactStore() {
        return this.provider.getSmsProvider();
    }

    @Override
    protected void process(CmdRequest request, CommandMessage cmd, CmdAction action) {
        ContactStore store = contactStore();
        ContactChange one = (ContactChange) cmd.getRecord();
        ContactChange ret1;
        int ret = 0;
        switch (action) {
            case add:
                ret = store.insertContact((DataRecord) one);
                if (ret > 0) {
                    ret1 = one.compact();
                    reply(request, category(), ret1);
                    return;
                }
                break;
            case update:
                ret = store.updateContact((DataRecord) one);
                if (ret > 0) {
                    ret1 = one.compact();
                    if (ret1 != null) {
                        reply(request, category(), ret1);
                        return;
                    }
                }
                break;
            case remove:
                DataRecord[] raws = cmd.getData();
                List<ContactChange> lst = new ArrayList();
                if (raws != null) {
                    int length = raws.length;
                    for (int i = 0; i < length; i++) {
                        lst.add((ContactChange) raws[i]);
                    }
                }
                ContactChange[] clist = (ContactChange[]) lst.toArray(new ContactChange[1]);
                ret = raws == null ? store.deleteAllRawContacts() : store.deleteRawContacts(clist);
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
    protected boolean isCategory(CommandType cls) {
        if (cls == CommandType.contact || cls == CommandType.account) {
            return true;
        }
        return false;
    }

    @Override
    protected CommandType category() {
        return CommandType.contact;
    }

    @Override
    protected void query(CmdRequest request) {
        ContactStore contactStore = contactStore();
        CommandMessage cmd = (CommandMessage) request.getPayload();
        if (cmd.getNamespace() == CommandType.account) {
            ContactAccount[] accounts = contactStore.listAccounts();
            reply(request, CommandType.account, accounts);
            return;
        }
        CmdParams cp = cmd.getParams();
        boolean cached = true;
        if (cp != null) {
            CmdAction verb = cp.getAction();
            if (verb != null) {
                switch (verb) {
                    case sync:
                        cached = false;
                        break;
                    case length:
                        reply(request, category(), contactStore.countRawContacts());
                        return;
                    default:
                        break;
                }
            }
        }
        ContactChange one = (ContactChange) cmd.getRecord();
        if (one != null) {
            ContactChange ret1;
            // a photo with id -99 and data set asks for the photo to be loaded too
            if (one.photo == null || one.photo.data == null || one.photo.getValueAsLong() != -99) {
                ret1 = contactStore.loadContact(one);
            } else {
                ret1 = contactStore.loadPhoto(one);
            }
            reply(request, category(), ret1);
            return;
        }
        String cutValue = cmd.getParam();
        if (cutValue != null) {
            CutParam cutParam = CutParam.parse(cutValue);
            if (cutParam.getLimit() <= 0) {
                throw new RuntimeException("lose CutParam");
            }
            contactStore.streamContacts(new PageResponder(this, request, cutParam), cached);
            return;
        }
        ContactChange[] ret = contactStore.readAllContacts(cached);
        reply(request, category(), ret);
    }
}
