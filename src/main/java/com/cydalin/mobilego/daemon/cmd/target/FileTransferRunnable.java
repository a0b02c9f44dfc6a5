package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.cydalin.mobilego.daemon.cmd.RootManager;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.log.FileOperationException;
import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.target.FileOperator;
import com.cydalin.mobilego.daemon.target.MmsPartInfo;
import com.cydalin.mobilego.daemon.channel.FileChannel;

import java.io.File;
import java.io.FileInputStream;

class FileTransferRunnable implements Runnable {
    CmdAction action;
    FileChannel channel;
    CmdParams file;
    CmdRequest request;
    final FileCmdManager manager;

    FileTransferRunnable(FileCmdManager fileCmdManager) {
        this.manager = fileCmdManager;
    }

    @Override
    public void run() {
        long length;
        byte[] data;
        String version = null;
        String normFilePath = null;
        try {
            if (this.action == CmdAction.write) {
                int tryCounter = 0;
                while (this.channel.isWriting()) {
                    tryCounter++;
                    if (tryCounter > 8) {
                        throw new UnsupportedOperationException("port is writing");
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                }
            }
            Logger.info(" before fc.startAccept() ");


            this.channel.acceptConnection();
            Logger.info(" after fc.startAccept() ");

            Intent intent = new Intent();
            intent.putExtra("com.mobilego.mobile.connection_state", 1);
            intent.setAction("com.mobilego.mobile.action.connect");
            this.manager.context8.sendBroadcast(intent);

            String extra = ((CommandMessage) this.request.getPayload()).getParam();
            if (extra != null) {
                CutParam cutPara = CutParam.parse(extra);
                cutPara.mode = 0;
                cutPara.depth = 2;
                version = cutPara.encode();
                cutPara.mode = 1;
                normFilePath = cutPara.encode();
            }
            // dispatch on the requested action
            switch (this.action) {
                case read:
                    Logger.debug("FileCmdManager::FcRunnable read file." + this.file.getPath());
                    String path = this.file.getPath();

                    if (path.startsWith("content://")) {
                        final Uri uri = Uri.parse(this.file.getPath());
                        ParcelFileDescriptor pfd = this.manager.context8.getContentResolver().openFileDescriptor(uri, "r");
                        length = pfd.getStatSize();
                        if (length > 0) {
                            FileInputStream stream = new FileInputStream(pfd.getFileDescriptor());
                            this.manager.sendReplyWithValue(this.request, this.manager.category(), version, length);
                            if (this.channel.sendStream(path, stream, length) != length) {
                                Logger.warn("FileCmdManager::FcRunnable read file failed: " + this.file.getPath());
                            }
                            this.manager.sendReply(this.request, this.manager.category(), normFilePath);
                            return;
                        }
                        break;
                    } else {
                        File source = new File(path);
                        length = source.length();
                        if (length > 0) {
                            this.manager.sendReplyWithValue(this.request, this.manager.category(), version, length);
                            if (this.channel.sendFile(path, length) != length) {
                                Logger.warn("FileCmdManager::FcRunnable read file failed: " + this.file.getPath());
                            }
                            this.manager.sendReply(this.request, this.manager.category(), normFilePath);
                            return;
                        }
                        break;
                    }

                case write:
                    Logger.debug("FileCmdManager::FcRunnable write file: " + this.file.getPath());
                    path = this.file.getPath();
                    length = this.file.getLength();
                    FileOperator fileOperator = this.manager.getFileOperator();
                    if (!path.startsWith("content://")) {
                        if (!fileOperator.canWrite(path, length)) {
                            throw new FileOperationException();
                        }
                        if (length > 0) {
                            this.manager.sendReplyWithValue(this.request, this.manager.category(), version, -1L);
                            path = this.manager.normalizePath(path);
                            if (this.channel.receiveFile(path, length) != length) {
                                Logger.warn("FileCmdManager::FcRunnable write file failed: " + this.file.getPath());
                            }
                            this.manager.sendReply(this.request, this.manager.category(), normFilePath);
                            this.manager.removeThread(path);
                        }
                        break;
                    }
                    this.manager.sendReplyWithValue(this.request, this.manager.category(), version, -1L);
                    this.channel.receiveToUri(this.manager.context8, path, length);
                    this.manager.sendReply(this.request, this.manager.category(), normFilePath);
                    this.manager.removeThread(path);
                    break;

                case thumbnail:
                    Logger.debug("FileCmdManager::FcRunnable thumbnail file: " + this.file.getPath());
                    MmsPartInfo part = new MmsPartInfo();
                    part.partId = this.file.getId();
                    part.path = this.file.getPath();
                    part.width = this.file.getWidth();
                    part.type = this.file.getMime();
                    part.height = this.file.getHeight();
                    try {
                        data = this.manager.provider.getThumbnailService().createThumbnail(part);
                    } catch (Exception ex) {
                        Logger.error("FileCmdManager::FcRunnable thumbnail", ex);
                        data = null;
                    }
                    if (data != null && data.length > 0) {
                        this.manager.sendReplyWithValue(this.request, this.manager.category(), version, data.length);
                        this.channel.sendBytes(data);
                        this.manager.sendReply(this.request, this.manager.category(), normFilePath);
                        return;
                    }
                    break;

                case screenshot:
                    if (!RootManager.isRootAvailable()) {
                        this.manager.sendReply(this.request, this.manager.category(), normFilePath);
                        break;
                    }
                    ScreenshotRunnable screenshot = new ScreenshotRunnable(this.manager);
                    screenshot.context = this.manager.context8;
                    screenshot.port = this.channel;
                    screenshot.request = this.request;
                    screenshot.run();
                    break;

                default:
                    break;
            }
            this.manager.sendReplyWithValue(this.request, this.manager.category(), null, 0L);
        } catch (Exception e) {
            this.manager.getSession().sendException(this.request, e);
        } finally {
            this.channel.closeSocket();
        }
    }
}
