package com.cydalin.mobilego.daemon.filetransfer;

import java.net.Socket;

public class TransferTask {
	protected String path;
	protected Socket socket;

	public TransferTask(String path, Socket socket) {
		this.path = path;
		this.socket = socket;
	}
}
