package com.cydalin.mobilego.daemon.cmd.target;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

class FileCopyRunnable implements Runnable {
    public boolean deleteSource;
    public CmdRequest request;
    final FileCmdManager manager;
    public File source;
    public File target;

    FileCopyRunnable(FileCmdManager fileCmdManager) {
        this.manager = fileCmdManager;
        this.deleteSource = false;
    }

    @Override
    public void run() {
        CutParam cutParam = new CutParam();
        PageResponder pager = new PageResponder(this.manager, this.request, cutParam);
        try {
            long totalsize = this.source.length();
            FileInputStream inputStream = new FileInputStream(this.source);
            FileOutputStream outputStream = new FileOutputStream(this.target);
            byte[] blk = new byte[1048576];
            long recvsize = 0;
            int blocks = 0;
            int page = 0;
            int percent = 0;
            if (this.source.length() == 0) {
                this.manager.notifyResult(this.request, pager, 0, 1);
            }
            int maxpage = (int) (this.source.length() / 4194304);
            if (this.source.length() % 4194304 != 0) {
                maxpage++;
            }
            while (true) {
                int n = inputStream.read(blk);
                if (n > 0) {
                    recvsize += n;
                    outputStream.write(blk, 0, n);
                    if (n < 1048576) {
                        this.manager.notifyResult(this.request, pager, maxpage - 1, maxpage);
                        if (this.deleteSource) {
                            this.source.delete();
                        }
                    } else {
                        percent = (int) ((100 * recvsize) / totalsize);
                    }
                    blocks++;
                    // one progress page per four 1 MB blocks
                    if (blocks % 4 == 0) {
                        this.manager.notifyResult(this.request, pager, page, maxpage);
                        page++;
                    }
                } else {
                    inputStream.close();
                    outputStream.close();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.manager.notifyResult(this.request, pager, 0, 0);
        }
    }
}
