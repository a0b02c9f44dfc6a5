package com.cydalin.mobilego.daemon.cmd.target;

import java.io.IOException;

class SocketAcceptThread extends Thread
{
  final FileStreamCmdManager manager;

  SocketAcceptThread(FileStreamCmdManager manager)
  {
    this.manager = manager;
  }

  public void run()
  {
    // Accept clients forever; each connection is written out on its own thread
    while (true)
    {
      try
      {
        this.manager.clientSocket = FileStreamCmdManager.serverSocket.accept();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }

      MmsPartWriterThread mpwt = new MmsPartWriterThread(this.manager, this.manager.clientSocket);
      mpwt.start();
    }
  }
}
