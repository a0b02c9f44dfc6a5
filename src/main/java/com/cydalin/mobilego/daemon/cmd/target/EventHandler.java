package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.target.CalendarDataSource;
import com.cydalin.mobilego.daemon.target.CalendarChange;

public class EventHandler extends BaseHandler {
    public EventHandler(Context ctx) {
        super(ctx);
    }

    private CalendarDataSource eventStore() {
        return this.provider.getEventSource();
    }

    @Override
    protected void process(CmdRequest request, CommandMessage cmd, CmdAction action) {
        CalendarDataSource store = eventStore();
        CalendarChange one = (CalendarChange) cmd.getRecord();
        int ret = 0;
        switch (action) {
            case add:
                ret = store.add(one);
                if (ret > 0) {
                    CalendarChange cp = one.copyIfInsert();
                    reply(request, category(), cp);
                    return;
                }
                break;
            case update:
                ret = store.update(one);
                break;
            case remove:
                ret = one == null ? store.removeAll() : store.remove(one);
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
        return CommandType.event;
    }

    @Override
    protected void query(CmdRequest request) {
        CalendarDataSource store = eventStore();
        CommandMessage cmd = (CommandMessage) request.getPayload();
        CmdParams cp = cmd.getParams();
        if (cp != null) {
            switch (cp.getAction()) {
                case length:
                    reply(request, category(), store.count());
                    return;
                default:
                    break;
            }
        }
        String cutValue = cmd.getParam();
        if (cutValue != null) {
            CutParam cutParam = CutParam.parse(cutValue);
            if (cutParam.getLimit() > 0) {
                if (!store.queryPaged(new PageResponder(this, request, cutParam))) {
                    reply(request, category(), new CalendarChange[0]);
                }
                return;
            }
        }
        CalendarChange[] ret = (CalendarChange[]) store.getAll();
        reply(request, category(), ret);
    }
}
