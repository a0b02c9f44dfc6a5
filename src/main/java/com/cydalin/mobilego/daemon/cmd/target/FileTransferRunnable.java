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
    CmdParams params;
    CmdRequest request;
    final FileCmdManager manager;

    FileTransferRunnable(FileCmdManager fileCmdManager) {
        this.manager = fileCmdManager;
    }

    @Override
    public void run() {
        long length;
        byte[] data;
        String startParam = null;
        String endParam = null;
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
            this.manager.appContext.sendBroadcast(intent);

            String extra = ((CommandMessage) this.request.getPayload()).getParam();
            if (extra != null) {
                CutParam cutPara = CutParam.parse(extra);
                cutPara.page = 0;
                cutPara.pageCount = 2;
                startParam = cutPara.encode();
                cutPara.page = 1;
                endParam = cutPara.encode();
            }
            // dispatch on the requested action
            switch (this.action) {
                case read:
                    Logger.debug("FileCmdManager::FcRunnable read file." + this.params.getPath());
                    String path = this.params.getPath();

                    if (path.startsWith("content://")) {
                        final Uri uri = Uri.parse(this.params.getPath());
                        ParcelFileDescriptor pfd = this.manager.appContext.getContentResolver().openFileDescriptor(uri, "r");
                        length = pfd.getStatSize();
                        if (length > 0) {
                            FileInputStream stream = new FileInputStream(pfd.getFileDescriptor());
                            this.manager.sendReplyWithValue(this.request, this.manager.category(), startParam, length);
                            if (this.channel.sendStream(path, stream, length) != length) {
                                Logger.warn("FileCmdManager::FcRunnable read file failed: " + this.params.getPath());
                            }
                            this.manager.sendReply(this.request, this.manager.category(), endParam);
                            return;
                        }
                        break;
                    } else {
                        File source = new File(path);
                        length = source.length();
                        if (length > 0) {
                            this.manager.sendReplyWithValue(this.request, this.manager.category(), startParam, length);
                            if (this.channel.sendFile(path, length) != length) {
                                Logger.warn("FileCmdManager::FcRunnable read file failed: " + this.params.getPath());
                            }
                            this.manager.sendReply(this.request, this.manager.category(), endParam);
                            return;
                        }
                        break;
                    }

                case write:
                    Logger.debug("FileCmdManager::FcRunnable write file: " + this.params.getPath());
                    path = this.params.getPath();
                    length = this.params.getLength();
                    FileOperator fileOperator = this.manager.getFileOperator();
                    if (!path.startsWith("content://")) {
                        if (!fileOperator.canWrite(path, length)) {
                            throw new FileOperationException();
                        }
                        if (length > 0) {
                            this.manager.sendReplyWithValue(this.request, this.manager.category(), startParam, -1L);
                            path = this.manager.normalizePath(path);
                            if (this.channel.receiveFile(path, length) != length) {
                                Logger.warn("FileCmdManager::FcRunnable write file failed: " + this.params.getPath());
                            }
                            this.manager.sendReply(this.request, this.manager.category(), endParam);
                            this.manager.removeThread(path);
                        }
                        break;
                    }
                    this.manager.sendReplyWithValue(this.request, this.manager.category(), startParam, -1L);
                    this.channel.receiveToUri(this.manager.appContext, path, length);
                    this.manager.sendReply(this.request, this.manager.category(), endParam);
                    this.manager.removeThread(path);
                    break;

                case thumbnail:
                    Logger.debug("FileCmdManager::FcRunnable thumbnail file: " + this.params.getPath());
                    MmsPartInfo part = new MmsPartInfo();
                    part.partId = this.params.getId();
                    part.path = this.params.getPath();
                    part.width = this.params.getWidth();
                    part.type = this.params.getMime();
                    part.height = this.params.getHeight();
                    try {
                        data = this.manager.provider.getThumbnailService().createThumbnail(part);
                    } catch (Exception ex) {
                        Logger.error("FileCmdManager::FcRunnable thumbnail", ex);
                        data = null;
                    }
                    if (data != null && data.length > 0) {
                        this.manager.sendReplyWithValue(this.request, this.manager.category(), startParam, data.length);
                        this.channel.sendBytes(data);
                        this.manager.sendReply(this.request, this.manager.category(), endParam);
                        return;
                    }
                    break;

                case screenshot:
                    if (!RootManager.isRootAvailable()) {
                        this.manager.sendReply(this.request, this.manager.category(), endParam);
                        break;
                    }
                    ScreenshotRunnable screenshot = new ScreenshotRunnable(this.manager);
                    screenshot.context = this.manager.appContext;
                    screenshot.channel = this.channel;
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
