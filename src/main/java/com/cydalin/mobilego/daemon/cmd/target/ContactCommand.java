package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.target.AccountRecord;
import com.cydalin.mobilego.daemon.target.Contact;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.ContactStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves contacts, and also account queries, since acceptsModule admits both module types.
 */
public class ContactCommand extends BaseCmdManager {
    public ContactCommand(Context context) {
        super(context);
    }

    private ContactStore getContactTarget() {
        return Services.getContactStore();
    }

    @Override
    protected void onSet(CmdRequest request, CommandMessage payload, CmdAction action) {
        ContactStore contactTarget = getContactTarget();
        Contact contact = (Contact) payload.getData();

        int count = 0;
        switch (action) {
            case add:
                count = contactTarget.add((DataRecord) contact);
                if (count > 0) {
                    // The reply carries the stored form from getResult rather than the submitted
                    // contact.
                    Contact newContact = contact.getResult();
                    respond(request, getModuleType(), newContact);
                    return;
                }
                break;
            case update:
                count = contactTarget.update((DataRecord) contact);
                if (count > 0) {
                    Contact newContact = contact.getResult();
                    // A successful update with no result object falls through to the plain reply
                    // instead of returning null data.
                    if (newContact != null) {
                        respond(request, getModuleType(), newContact);
                        return;
                    }
                }
                break;
            case remove: {
                // Remove reads the payload's data array, not the single item used by add and
                // update; every element is cast to Contact.
                DataRecord[] contactbases = payload.getDataArray();
                List<Contact> contacts = new ArrayList<Contact>();
                if (contactbases != null) {
                    for (DataRecord scb : contactbases) {
                        contacts.add((Contact) scb);
                    }
                }
                // The size-1 array is only a type hint to toArray, so an empty list still yields a
                // zero-length array.
                Contact[] array = contacts.toArray(new Contact[1]);
                // A missing array removes all contacts, while an empty array is passed through to
                // remove.
                count = (contactbases == null) ? contactTarget.removeAll() : contactTarget.remove(array);
                break;
            }
        }
        if (count <= 0) {
            throw new UnsupportedOperationException("set nothing");
        }
        respond(request, getModuleType());
    }

    @Override
    protected void onGet(CmdRequest request) {
        ContactStore contactTarget = getContactTarget();
        CommandMessage payload = (CommandMessage) request.getPayload();
        // Account requests are answered before any parameters are read.
        if (payload.getType() == CommandType.account) {
            AccountRecord[] items = contactTarget.getAccounts();
            respond(request, CommandType.account, items);
            return;
        }

        CmdParams params = payload.getParams();
        // Phone filtering is on by default; only the sync action turns it off for the load below.
        boolean filter_phone = true;
        if (params != null) {
            CmdAction action = params.getAction();
            if (action != null) {
                switch (action) {
                    case length:
                        int count = contactTarget.count();
                        respond(request, getModuleType(), count);
                        return;
                    case sync:
                        filter_phone = false;
                        break;
                }
            }
        }

        Contact contact = (Contact) payload.getData();
        if (contact != null) {
            // A contact whose extra has data and an id of -99 is resolved with lookup; any other
            // contact is resolved with find.
            if (contact.extra != null && contact.extra.getData() != null && contact.extra.getId() == -99) {
                contact = contactTarget.lookup(contact);
            } else {
                contact = contactTarget.find(contact);
            }
            respond(request, getModuleType(), contact);
        } else {
            String s = payload.getCutString();
            // A cut string asks for paged loading: PendingCmd gets the request so results can be
            // sent later, and this method returns with no reply of its own.
            if (s != null) {
                CutParam cutParam = CutParam.parse(s);
                if (cutParam.getCount() > 0) {
                    PendingCmd pendingCmd = new PendingCmd(this, request, cutParam);
                    contactTarget.loadAll(pendingCmd, filter_phone);
                    return;
                }
                // A cut string that parses to a count of zero or less is rejected.
                throw new RuntimeException("lose CutParam");
            } else {
                Contact[] items = contactTarget.getAll(filter_phone);
                respond(request, getModuleType(), items);
            }
        }
    }

    @Override
    protected CommandType getModuleType() {
        return CommandType.contact;
    }

    @Override
    protected boolean acceptsModule(CommandType aType) {
        return aType == CommandType.contact || aType == CommandType.account;
    }
}
