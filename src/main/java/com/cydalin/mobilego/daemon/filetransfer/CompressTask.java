/*
 * Runs ZipSender on its own thread to zip path and stream it to the connection; an IOException is
 * only printed.
 */
package com.cydalin.mobilego.daemon.filetransfer;

import java.io.IOException;
import com.cydalin.mobilego.ClientConnection;

public class CompressTask extends TransferTask implements Runnable {
	public CompressTask(String path, ClientConnection socket) {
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
