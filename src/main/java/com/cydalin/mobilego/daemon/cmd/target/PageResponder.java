package com.cydalin.mobilego.daemon.cmd.target;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.target.PageCallback;
import com.cydalin.mobilego.daemon.target.DataRecord;

public class PageResponder implements PageCallback {
    public boolean splitEnabled;
    final BaseHandler handler;
    private CmdRequest request;
    private CutParam param;

    public PageResponder(BaseHandler handler, CmdRequest request, CutParam param) {
        this.handler = handler;
        this.request = request;
        this.param = param;
        this.splitEnabled = true;
    }

    @Override
    public int pageSize() {
        return this.param.limit;
    }

    // Number of pages for the given total; shrinks to maxOffset() pages by enlarging the page size when allowed.
    @Override
    public int pageCount(int total) {
        int pages = (int) Math.ceil(((double) total) / ((double) this.param.limit));
        if (this.param.depth > 0 && this.param.depth < pages) {
            pages = this.param.depth;
        }
        if (total <= this.param.maxCount() && this.splitEnabled && pages > this.param.maxOffset()) {
            pages = this.param.maxOffset();
            this.param.limit = (int) Math.ceil(((double) total) / ((double) pages));
        }
        this.param.offset = total;
        return pages;
    }

    @Override
    public void sendPage(int depth, int pageCount, DataRecord[] recs) {
        int i = 0;
        this.param.mode = depth;
        this.param.depth = pageCount;
        CutParam cutParam = this.param;
        if (recs != null) {
            i = recs.length;
        }
        cutParam.limit = i;
        this.handler.reply(this.request, this.handler.category(), this.param.encode(), recs);
    }

    // No file holds the error table the code's message came from, so the error goes out with its code alone.
    @Override
    public void sendErrorCode(int code) {
        this.handler.getSession().sendError(this.request, code, this.handler.provider.getMessages().getErrorDescription(code));
    }
}
