package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.target.ContactGroupChange;
import com.cydalin.mobilego.daemon.target.ContactGroupStore;

public class ContactGroupHandler extends BaseHandler {
    public ContactGroupHandler(Context ctx) {
        super(ctx);
    }

    private ContactGroupStore groupStore() {
        return this.provider.getContactGroupStore();
    }

    @Override
    protected void process(CmdRequest request, CommandMessage cmd, CmdAction action) {
        ContactGroupStore store = groupStore();
        ContactGroupChange one = (ContactGroupChange) cmd.getRecord();
        int ret = 0;
        switch (action) {
            case add:
                ret = store.insertGroup(one);
                if (ret > 0) {
                    ContactGroupChange cp = one.copyIfInsert();
                    reply(request, category(), cp);
                    return;
                }
                break;
            case update:
                ret = store.updateGroup(one);
                break;
            case remove:
                ret = one == null ? store.removeAll() : store.deleteGroup(one);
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
    protected CommandType category() {
        return CommandType.contactgroup;
    }

    @Override
    protected void query(CmdRequest request) {
        ContactGroupChange[] ret = (ContactGroupChange[]) groupStore().getAllGroups();
        reply(request, category(), ret);
    }
}
