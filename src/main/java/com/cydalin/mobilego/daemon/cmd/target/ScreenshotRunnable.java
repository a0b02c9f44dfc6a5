package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cydalin.mobilego.daemon.cmd.RootManager;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.channel.FileChannel;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;

public class ScreenshotRunnable implements Runnable {
    public Context context;
    public FileChannel channel;
    public CmdRequest request;
    final FileCmdManager manager;

    public ScreenshotRunnable(FileCmdManager fileCmdManager) {
        this.manager = fileCmdManager;
    }

    @Override
    public void run() {
        RootManager shell = this.manager.session.getRootManager();
        shell.execute("chmod 777 " + this.context.getPackageCodePath());
        if (shell.execute("chmod 777 /dev/graphics/fb0")) {
            InputStream fis = null;
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
            display.getMetrics(metrics);
            int mHeight = metrics.heightPixels;
            int mWidth = metrics.widthPixels;
            int mPixelFormat = display.getPixelFormat();
            PixelFormat pixelFormatInfo = new PixelFormat();
            PixelFormat.getPixelFormatInfo(mPixelFormat, pixelFormatInfo);
            int frameBufferSize = mHeight * mWidth * pixelFormatInfo.bytesPerPixel;
            byte[] frameBufferData = new byte[frameBufferSize];
            try {
                Thread.sleep(3000L);
                this.manager.sendReplyWithValue(this.request, this.manager.category(), null, frameBufferData.length);
                fis = this.manager.openInputStream("/dev/graphics/fb0");
                new DataInputStream(fis).readFully(frameBufferData);
                this.context.openFileOutput("screenshot", 3).write(frameBufferData, 0, frameBufferData.length);
                File file = this.context.getFileStreamPath("screenshot");
                this.channel.sendFile(file.getAbsolutePath(), file.length());
                this.manager.sendReply(this.request, this.manager.category(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
