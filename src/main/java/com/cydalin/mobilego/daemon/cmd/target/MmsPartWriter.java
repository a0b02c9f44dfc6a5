package com.cydalin.mobilego.daemon.cmd.target;

import android.net.Uri;
import android.util.Log;

import com.cydalin.mobilego.ClientConnection;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.OutputStream;

class MmsPartWriter implements Runnable {
    private ClientConnection connection;
    private int partId;
    final FileStreamCmdManager manager;

    public MmsPartWriter(FileStreamCmdManager fileStreamCmdManager, MmsPartRequest request) {
        this.manager = fileStreamCmdManager;
        this.connection = request.connection;
        this.partId = request.partId;
    }

    @Override
    public void run() {
        try {
            DataInputStream input = new DataInputStream(new BufferedInputStream(this.connection.getInputStream()));
            byte[] intBuffer = new byte[4];
            int n = input.read(intBuffer, 0, intBuffer.length);
            if (n < 4) {
                return;
            }
            // part id arrives as a little-endian int
            this.partId = ((intBuffer[3] & 0xff) << 24) | ((intBuffer[2] & 0xff) << 16) | ((intBuffer[1] & 0xff) << 8) | (intBuffer[0] & 0xff);
            OutputStream os = this.manager.context.getContentResolver().openOutputStream(Uri.parse("content://mms/part/" + String.valueOf(this.partId)));
            byte[] buffer = new byte[8192];
            while (true) {
                int count = input.read(buffer);
                if (count == -1) {
                    break;
                }
                os.write(buffer, 0, count);
            }
            os.flush();
            os.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(FileStreamCmdManager.LOG_TAG, e.toString());
        } finally {
            try {
                this.connection.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.manager.session.sendNotify(CmdAction.receivefiledone, CommandType.filestream, null, String.valueOf(this.partId));
        }
    }
}
