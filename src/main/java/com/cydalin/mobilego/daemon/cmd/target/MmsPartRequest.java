package com.cydalin.mobilego.daemon.cmd.target;

import com.cydalin.mobilego.ClientConnection;

/**
 * One MMS part upload: the connection its data comes on, the part it goes to and its size.
 */
class MmsPartRequest {
    final FileStreamCmdManager manager;
    final ClientConnection connection;
    final int partId;
    final long fileSize;

    MmsPartRequest(FileStreamCmdManager manager, int partId, ClientConnection connection, long fileSize) {
        this.manager = manager;
        this.partId = partId;
        this.connection = connection;
        this.fileSize = fileSize;
    }
}
