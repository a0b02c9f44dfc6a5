package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.target.Bookmark;
import com.cydalin.mobilego.daemon.target.BookmarkStore;

public class BookmarkHandler extends BaseHandler {
    public BookmarkHandler(Context ctx) {
        super(ctx);
    }

    private BookmarkStore bookmarkStore() {
        return this.provider.getBookmarkStore();
    }

    @Override
    public void process(CmdRequest request, CommandMessage cmd, CmdAction action) {
        BookmarkStore store = bookmarkStore();
        Bookmark one = (Bookmark) cmd.getRecord();
        int ret = 0;
        switch (action) {
            case add:
                ret = store.insertRecord(one);
                if (ret > 0) {
                    reply(request, category(), one);
                    return;
                }
                break;
            case del:
            case remove:
                if (one == null) {
                    ret = store.deleteAll();
                    if (ret <= 0) {
                        reply(request, category());
                        return;
                    }
                } else {
                    ret = store.deleteRecord(one);
                }
                if (ret > 0) {
                    reply(request, category(), one);
                    return;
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
    protected CommandType category() {
        return CommandType.bookmark;
    }

    @Override
    public void query(CmdRequest request) {
        Bookmark[] ret = (Bookmark[]) bookmarkStore().getRecords();
        reply(request, category(), ret);
    }
}
