package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.DataMember;
import com.cydalin.mobilego.daemon.target.DataMemberStore;

import java.util.ArrayList;

/**
 * Saves or reads data members, in a batch for set and singly or paged for get.
 */
public class DataMemberCommand extends BaseCmdManager {
    public DataMemberCommand(Context context) {
        super(context);
    }

    private DataMemberStore getDataMemberTarget() {
        return Services.getDataMemberStore();
    }

    @Override
    protected void onSet(CmdRequest request, CommandMessage payload, CmdAction action) {
        DataRecord[] dmsrc = payload.getDataArray();
        if (dmsrc != null && dmsrc.length > 0) {
            ArrayList<DataMember> dmList = new ArrayList<DataMember>(dmsrc.length);
            DataMemberStore helper = getDataMemberTarget();
            int ret = 0;
            for (DataRecord member : dmsrc) {
                DataMember data = (DataMember) member;
                // The summed save count is never checked; only members whose getResult is not null
                // are sent back.
                ret += helper.save(data);
                DataMember newDm = data.getResult();
                if (newDm != null) {
                    dmList.add(newDm);
                }
            }
            DataMember[] bases = null;
            // If no member produced a result, the reply carries null rather than an empty array.
            if (dmList.size() > 0) {
                bases = dmList.toArray(new DataMember[0]);
            }
            respond(request, getModuleType(), bases);
        } else
            throw new UnsupportedOperationException("set nothing");
    }

    @Override
    protected void onGet(CmdRequest request) {
        CommandMessage payload = (CommandMessage) request.getPayload();
        DataMember dm = (DataMember) payload.getData();
        if (dm != null) {
            DataMemberStore helper = getDataMemberTarget();
            String cut = payload.getCutString();
            if (cut != null) {
                CutParam cp = CutParam.parse(cut);
                if (cp.getCount() > 0) {
                    PendingCmd pcmd = new PendingCmd(this, request, cp);
                    // The pending command starts disabled before load runs, and a true return from
                    // load means the reply will come through it.
                    pcmd.enabled = false;
                    boolean exist = helper.load(dm, pcmd);
                    if (exist)
                        return;
                }
            } else {
                DataMember newDm = helper.find(dm);
                if (newDm != null) {
                    respond(request, getModuleType(), newDm);
                    return;
                }
            }
        }
        // Reached when there is no member, the cut count is zero or less, load reports nothing
        // found, or find returns null.
        throw new UnsupportedOperationException("get nothing");
    }

    @Override
    protected CommandType getModuleType() {
        return CommandType.datamember;
    }
}
