package com.cydalin.mobilego.daemon.cmd.target;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

class MmsPartWriterThread extends Thread {
	final FileStreamCmdManager manager;
	private Socket socket;
	public MmsPartWriterThread(FileStreamCmdManager fscm, Socket socket)
	{
		manager = fscm;
		this.socket = socket;		
	}
	
	@Override
	public void run() {
	      Uri mmsPart = Uri.parse("content://mms/part/" + FileStreamCmdManager.mmsPartPath);
	      
	      try
	      {
	      	OutputStream os = manager.baseContext.getContentResolver().openOutputStream(mmsPart);
	      	
	      	DataInputStream mmsDataIn=   new DataInputStream(new BufferedInputStream(socket.getInputStream()));
	      	  
	    	int count;
	    	byte[] buffer = new byte[8192];
	    	
	    	while (-1 != (count = mmsDataIn.read(buffer))) {
	    		os.write(buffer, 0, count);
	    	}	
	    	
	    	os.flush();
	    	os.close();
	    	mmsDataIn.close();			
			
	      }
	      catch (Exception e)
	      {
	        e.printStackTrace(); 
	        Log.d("bin",e.toString());
	      }finally{
	    	  try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	      }
	}

}
