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

    // Number of pages for the given total; shrinks to maxPageCount() pages by enlarging the page size when allowed.
    @Override
    public int pageCount(int total) {
        int pages = (int) Math.ceil(((double) total) / ((double) this.param.limit));
        if (this.param.pageCount > 0 && this.param.pageCount < pages) {
            pages = this.param.pageCount;
        }
        if (total <= this.param.maxTotal() && this.splitEnabled && pages > this.param.maxPageCount()) {
            pages = this.param.maxPageCount();
            this.param.limit = (int) Math.ceil(((double) total) / ((double) pages));
        }
        this.param.total = total;
        return pages;
    }

    @Override
    public void sendPage(int page, int pageCount, DataRecord[] recs) {
        int i = 0;
        this.param.page = page;
        this.param.pageCount = pageCount;
        if (recs != null) {
            i = recs.length;
        }
        this.param.limit = i;
        this.handler.reply(this.request, this.handler.category(), this.param.encode(), recs);
    }

    // No file holds the error table the code's message came from, so the error goes out with its code alone.
    @Override
    public void sendErrorCode(int code) {
        this.handler.getSession().sendError(this.request, code, this.handler.provider.getMessages().getErrorDescription(code));
    }
}
