package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.target.CalendarDataSource;
import com.cydalin.mobilego.daemon.target.CalendarChange;

public class CalendarHandler extends BaseHandler {
    public CalendarHandler(Context ctx) {
        super(ctx);
    }

    private CalendarDataSource calendarStore() {
        return this.provider.getCalendarSource();
    }

    @Override
    protected void process(CmdRequest request, CommandMessage cmd, CmdAction action) {
        CalendarDataSource store = calendarStore();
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
        return CommandType.calendar;
    }

    @Override
    protected void query(CmdRequest request) {
        CalendarChange[] ret = (CalendarChange[]) calendarStore().getAll();
        reply(request, category(), ret);
    }
}
