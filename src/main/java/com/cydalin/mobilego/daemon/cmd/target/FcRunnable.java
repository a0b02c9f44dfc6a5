/*
 * Runs one file command on a worker thread: it opens the data channel, broadcasts a
 * connection-state intent, then, depending on cmdType, streams a file out, receives a file in,
 * sends a thumbnail, or hands off to a screenshot task. The channel, request, cmdType and fileArgs
 * fields must be set before run is called. The owning manager supplies replies, storage checks,
 * temp paths and error reporting. Branches that move data wrap it in a start reply and an end
 * reply, while branches that break out reach a closing zero-size reply.
 */
package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Intent;

import com.cydalin.mobilego.daemon.channel.FileChannel;
import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.util.NoSpaceException;
import com.cydalin.mobilego.daemon.cmd.RootManager;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.target.MmsPartInfo;

import java.io.File;

/**
 * Holds the state for a single command; the mutable fields are filled in by the caller after
 * construction.
 */
class FcRunnable implements Runnable {
    final FileCmdManager owner;

    FileChannel channel;
    CmdRequest request;
    CmdAction cmdType;
    CmdParams fileArgs;


    FcRunnable(FileCmdManager owner) {
        this.owner = owner;

    }

    @Override
    public void run() {
        try {
            Logger.debug(" now run() ");
            if (cmdType == CmdAction.write) {
                // wait up to 8 seconds for a pending write on the port to finish
                int tryTimes = 0;
                // The counter is raised before it is checked, so the ninth check that still finds
                // the channel writing throws, and the exception is reported through the catch at
                // the bottom.
                while (channel.isWriting()) {
                    tryTimes++;
                    if (tryTimes > 8) {
                        throw new UnsupportedOperationException("port is writing");
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }


            Logger.debug(" before fc.startAccept() ");
            // Every branch below uses the channel after this call.
            channel.startAccept();
            Logger.debug(" after fc.startAccept() ");

            Intent intent = new Intent();
            intent.putExtra("com.mobilego.mobile.connection_state", 1);
            intent.setAction("com.mobilego.mobile.action.connect");

            owner.context.sendBroadcast(intent);

            CommandMessage payload = (CommandMessage) request.getPayload();
            String params = payload.getParams();
            String startMsg = null, endMsg = null;
            if (params != null) {
                // Both messages are built from the same parsed selector: the start message is
                // encoded as position 0 of size 2 and the end message as position 1 of size 2.
                // With null params both stay null.
                MediaSelector media = MediaSelector.parse(params);
                media.position = 0;
                media.size = 2;
                startMsg = media.encode();
                media.position = 1;
                endMsg = media.encode();
            }

            switch (cmdType) {
                case read:
                    Logger.info("FileCmdManager::FcRunnable read file." + fileArgs.getPath());

                    String filePath = fileArgs.getPath();
                    File file = new File(filePath);
                    long fileSize = file.length();

                    // File.length gives 0 for a missing file, so a missing or empty file sends no
                    // data and ends with the closing zero-size reply.
                    if (fileSize <= 0) {
                        break;
                    }

                    // The start reply carries the byte count that the channel then sends.
                    owner.sendReply(request, owner.createReply(), startMsg, fileSize);
                    long sended = channel.sendFile(filePath, fileSize);
                    // A short transfer is only logged; the end reply is still sent.
                    if (sended != fileSize) {
                        Logger.error("FileCmdManager::FcRunnable read file failed: " + fileArgs.getPath());
                    }

                    owner.sendReplyEnd(request, owner.createReply(), endMsg);
                    return;

                case write:
                    Logger.info("FileCmdManager::FcRunnable write file: " + fileArgs.getPath());
                    String path = fileArgs.getPath();
                    long size = fileArgs.getSize();

                    // Space is checked before the size test, so a non-positive size can still
                    // throw here if the storage check fails.
                    if (!owner.getStorage().hasEnoughSpace(path, size)) {
                        throw new NoSpaceException();
                    }

                    if (size <= 0) {
                        break;
                    }
                    // Passes -1 instead of a byte count in the start reply.
                    owner.sendReply(request, owner.createReply(), startMsg, -1L);
                    String tmp = owner.getTempPath(path);

                    // Data lands in a temp file, which is committed only after the end reply is
                    // sent.
                    long got = channel.receiveFile(tmp, size);
                    if (got != size) {
                        Logger.error("FileCmdManager::FcRunnable write file failed: " + fileArgs.getPath());
                    }
                    owner.sendReplyEnd(request, owner.createReply(), endMsg);
                    owner.commitTempFile(tmp);
                    break;

                case thumbnail:
                    Logger.info("FileCmdManager::FcRunnable thumbnail file: " + fileArgs.getPath());
                    MmsPartInfo info = new MmsPartInfo();
                    info.id = fileArgs.getId();
                    info.path = fileArgs.getPath();
                    info.mimeType = fileArgs.getMimeType();
                    info.height = fileArgs.getHeight();
                    info.width = fileArgs.getWidth();

                    byte[] thumbData = null;
                    // A loader failure is logged and treated as no thumbnail, so it falls through
                    // to the closing zero-size reply.
                    try {
                        thumbData = owner.thumbnailSource.getThumbnailLoader().loadThumbnail(info);
                    } catch (Exception e) {
                        Logger.debug("FileCmdManager::FcRunnable thumbnail", e);
                    }

                    if (thumbData != null && thumbData.length > 0) {
                        owner.sendReply(request, owner.createReply(), startMsg, thumbData.length);
                        int sendLen = channel.sendBytes(thumbData);
                        if (sendLen != thumbData.length) {
                        }
                        owner.sendReplyEnd(request, owner.createReply(), endMsg);
                        return;
                    }
                    break;

                case screenshot:
                    if (RootManager.isRootAvailable()) {
                        ScreenshotRunnable runnable = new ScreenshotRunnable(owner);
                        runnable.context = owner.context;
                        runnable.channel = channel;
                        runnable.request = request;
                        // Runs on this thread and shares this command's channel and request.
                        runnable.run();
                    } else {
                        // Without root only the end reply is sent, and the break then adds the
                        // closing reply as well.
                        owner.sendReplyEnd(request, owner.createReply(), endMsg);
                    }
                    break;

            }

            // Reached by every branch that breaks instead of returning, and sends a reply with no
            // message and size 0.
            owner.sendReply(request, owner.createReply(), null, 0);
        } catch (Exception e) {
            owner.getErrorReporter().report(request, e);
        }
    }
}
