package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.CommandRouter;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.Command;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdHandler;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdType;
import com.cydalin.mobilego.daemon.log.CmdException;
import com.cydalin.mobilego.daemon.log.ProcessException;
import com.cydalin.mobilego.daemon.target.CalendarStore;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.android.ProviderRegistry;

import java.io.IOException;

public abstract class BaseHandler implements CmdHandler, CalendarStore {
    protected Context       context;
    protected ProviderRegistry provider;
    protected CommandRouter session;

    public BaseHandler(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void release() {
        if (this.provider != null) {
            this.provider = null;
        }
    }

    protected abstract void process(CmdRequest request, CommandMessage cmd, CmdAction action)
            throws ProcessException, IOException;

    protected void reply(CmdRequest request, CommandType type) {
        this.session.sendResponse(request, type, null, null, null);
    }

    protected void reply(CmdRequest request, CommandType type, long size) {
        reply(request, type, size, -1);
    }

    protected void reply(CmdRequest request, CommandType type, long size, long totalSize) {
        CmdParams cmdParams = new CmdParams();
        cmdParams.setLength(String.valueOf(size));
        if (totalSize >= 0) {
            cmdParams.setSize(String.valueOf(totalSize));
        }
        this.session.sendResponse(request, type, null, cmdParams, null);
    }

    protected void reply(CmdRequest request, CommandType type, DataRecord rec) {
        this.session.sendResponse(request, type, null, null, new DataRecord[] {
                rec
        });
    }

    protected void reply(CmdRequest request, CommandType type, String text, DataRecord[] recs) {
        this.session.sendResponse(request, type, text, null, recs);
    }

    protected void reply(CmdRequest request, CommandType type, DataRecord[] recs) {
        this.session.sendResponse(request, type, null, null, recs);
    }

    @Override
    public void attach(CommandRouter session) {
        this.session = session;
        this.provider = this.session.getAndroidTarget();
    }

    @Override
    public boolean handle(CmdRequest request) {
        Command cmd = request.getPayload();
        if (!isCategory(cmd.getNamespace())) {
            return false;
        }
        try {
            CmdType type = request.getType();
            switch (type) {
                case notify:
                case get:
                case chat:
                    query(request);
                    break;
                case set:
                    CommandMessage setCmd = (CommandMessage) cmd;
                    process(request, setCmd, setCmd.getAction());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            this.session.sendException(request, e);
        }
        return true;
    }

    protected boolean isCategory(CommandType type) {
        return type == category();
    }

    protected abstract CommandType category();

    protected abstract void query(CmdRequest request) throws CmdException;

    protected void handleDefaultGet(CmdRequest request, CommandType type) {
        this.session.sendResponse(request, type, null, null, null);
    }

    public CommandRouter getSession() {
        return session;
    }
}
