package com.cydalin.mobilego.daemon.filetransfer;

import java.io.IOException;
import java.net.Socket;

public class CompressTask extends TransferTask implements Runnable {
	public CompressTask(String path, Socket socket) {
		super(path, socket);
	}
	@Override
	public void run() {
			try {				
				new ZipSender().compressAndSend(path,socket);
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		}
	}
