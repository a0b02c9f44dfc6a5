package com.cydalin.mobilego.daemon.cmd.target;

import com.cydalin.mobilego.ClientConnection;

import java.util.concurrent.Executors;

class FileStreamAcceptThread extends Thread {
    final FileStreamCmdManager manager;

    FileStreamAcceptThread(FileStreamCmdManager fileStreamCmdManager) {
        super();
        this.manager = fileStreamCmdManager;
    }

    @Override
    public void run() {
        if (this.manager.executor == null) {
            this.manager.executor = Executors.newCachedThreadPool();
        }
        while (true) {
            ClientConnection mmsSocket;
            try {
                mmsSocket = FileStreamCmdManager.mmsServer.accept();
            } catch (Exception e) {
                e.printStackTrace();
                mmsSocket = null;
                // unbindmms closed the server: the thread ends with it instead of spinning
                if (FileStreamCmdManager.mmsServer == null) {
                    return;
                }
            }
            if (mmsSocket != null) {
                MmsPartWriter partWriter = new MmsPartWriter(this.manager, new MmsPartRequest(this.manager, this.manager.mmsPartId, mmsSocket, this.manager.fileSize));
                this.manager.executor.execute(partWriter);
            }
        }
    }
}
