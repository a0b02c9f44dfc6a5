/*
 * Runs ZipReceiver on its own thread to extract the zip read from the connection into path and
 * give ownership to userName. An IOException is only printed.
 */
package com.cydalin.mobilego.daemon.filetransfer;

import java.io.IOException;
import com.cydalin.mobilego.ClientConnection;

public class DecompressTask extends TransferTask implements Runnable {
	private String userName;
	public DecompressTask(String path, ClientConnection socket,String userName) {
		super(path, socket);
		this.userName=userName;
	}
	@Override
	public void run() {
			try {				
				new ZipReceiver().receiveAndExtract(path,socket,userName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		}

}
