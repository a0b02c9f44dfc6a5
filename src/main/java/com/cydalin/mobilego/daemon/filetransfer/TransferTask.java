/*
 * Holds the target path and client connection shared by the compress and decompress tasks.
 */
package com.cydalin.mobilego.daemon.filetransfer;

import com.cydalin.mobilego.ClientConnection;

public class TransferTask {
	protected String path;
	protected ClientConnection socket;

	public TransferTask(String path, ClientConnection socket) {
		this.path = path;
		this.socket = socket;
	}
}
