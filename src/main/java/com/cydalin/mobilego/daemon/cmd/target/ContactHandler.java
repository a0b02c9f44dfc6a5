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
        return this.provider.getContactStore();
    }

    @Override
    protected void process(CmdRequest request, CommandMessage cmd, CmdAction action) {
        ContactStore store = contactStore();
        ContactChange one = (ContactChange) cmd.getRecord();
        ContactChange result;
        int ret = 0;
        switch (action) {
            case add:
                ret = store.insertContact(one);
                if (ret > 0) {
                    result = one.compact();
                    reply(request, category(), result);
                    return;
                }
                break;
            case update:
                ret = store.updateContact(one);
                if (ret > 0) {
                    result = one.compact();
                    if (result != null) {
                        reply(request, category(), result);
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
                ContactChange[] clist = lst.toArray(new ContactChange[1]);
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
    protected boolean isCategory(CommandType type) {
        if (type == CommandType.contact || type == CommandType.account) {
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
            ContactChange result;
            // a photo with id -99 and data set asks for the photo to be loaded too
            if (one.photo == null || one.photo.data == null || one.photo.getValueAsLong() != -99) {
                result = contactStore.loadContact(one);
            } else {
                result = contactStore.loadPhoto(one);
            }
            reply(request, category(), result);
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
