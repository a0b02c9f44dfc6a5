package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.target.ContactGroup;
import com.cydalin.mobilego.daemon.target.ContactGroupStore;

/**
 * Serves contact groups: a get returns every group, a set adds, updates or removes groups.
 */
public class ContactGroupCommand extends BaseCmdManager {
    public ContactGroupCommand(Context context) {
        super(context);
    }

    private ContactGroupStore getContactGroupTarget() {
        return Services.getContactGroupStore();
    }

    @Override
    protected void onSet(CmdRequest request, CommandMessage payload, CmdAction action) {
        ContactGroupStore contactGroupTarget = getContactGroupTarget();
        ContactGroup contactGroup = (ContactGroup) payload.getData();

        int count = 0;
        switch (action) {
            case add:
                count = contactGroupTarget.add(contactGroup);
                if (count > 0) {
                    // The reply for an add carries the created group from getResult.
                    ContactGroup data = contactGroup.getResult();
                    respond(request, getModuleType(), data);
                    return;
                }
                break;
            case update:
                count = contactGroupTarget.update(contactGroup);
                break;
            case remove:
                // A null group removes every group.
                count = (contactGroup == null) ? contactGroupTarget.removeAll() : contactGroupTarget.remove(contactGroup);
                break;
        }
        // A count of zero or less from update, remove or a failed add raises an exception instead
        // of a reply.
        if (count <= 0)
            throw new UnsupportedOperationException("set nothing");
        respond(request, getModuleType());
    }

    @Override
    protected void onGet(CmdRequest request) {
        ContactGroupStore contactGroupStore = getContactGroupTarget();
        ContactGroup[] data = (ContactGroup[]) contactGroupStore.getAll();
        respond(request, getModuleType(), data);
    }

    @Override
    protected CommandType getModuleType() {
        return CommandType.contactgroup;
    }
}
