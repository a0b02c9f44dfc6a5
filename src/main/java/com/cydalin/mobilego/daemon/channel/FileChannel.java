/*
 * Moves file bytes over one TCP data connection that it accepts itself: acceptConnection opens a
 * listener on the given port once and waits for a single client, after which receiveFile and
 * receiveToUri copy incoming bytes to a file or content URI, and sendFile, sendStream and
 * sendBytes copy bytes out. Each transfer method sets its bit in flags while copying and clears it
 * in a finally block. stopRead and stopWrite clear that bit so the copy loop stops at its next
 * check, and stopWrite also sets writeCancel, which makes the receive methods delete the partial
 * output. The state field separately tracks none, waitAccept and connected, and the copy methods
 * use the socket field without a null check, so acceptConnection must have succeeded first.
 */
package com.cydalin.mobilego.daemon.channel;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.cydalin.mobilego.ClientConnection;
import com.cydalin.mobilego.ServerEndpoint;
import com.cydalin.mobilego.daemon.log.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

public class FileChannel {
    private ClientConnection socket;
    private ServerEndpoint listener;
    private int port;
    /**
     * Connection phase: waitAccept while acceptConnection blocks, connected after a client is
     * accepted; receiveFile, receiveToUri, sendFile and sendStream set it back to none when they
     * end, although the socket stays open.
     */
    private TransferState state;
    /**
     * This channel's transfer flags (read, write, their cancels, upload): kept here, as the enum's
     * constants are shared by every channel.
     */
    private int flags;
    private String readPath;
    private String writePath;

    private boolean has(TransferState flag) {
        return (this.flags & flag.mask()) == flag.mask();
    }

    private void add(TransferState flag) {
        this.flags |= flag.mask();
    }

    private void remove(TransferState flag) {
        this.flags &= ~flag.mask();
    }

    public FileChannel(int port) {
        this.port = port;
        this.state = TransferState.none;
    }

    // read the remaining data in the socket stream and discard it
    private void drainStream() {
        // The loop ends on end of stream, a zero-length read or any exception, so a read that
        // times out also ends the drain.
        Logger.debug("FileChannel:ClearStream start.");
        try {
            DataInputStream in = new DataInputStream(this.socket.getInputStream());
            byte[] buffer = new byte[10240];
            while (true) {
                int readCount = in.read(buffer);
                Logger.debug("FileChannel:ClearStream ret:" + String.valueOf(readCount));
                if (readCount <= 0) {
                    break;
                }
            }
        } catch (Exception e) {
        }
        Logger.debug("FileChannel:ClearStream end.");
    }

    /**
     * Opens the content URI for writing through the ContentResolver and copies socket data into it
     * until the announced size is reached, the stream ends, a file write fails or stopWrite clears
     * the write flag. With size 0 or less, only end of stream, a failure or a cancel stops it.
     * Returns the bytes stored; unlike receiveFile it does not drain unread socket data.
     */
    public long receiveToUri(Context context, String path, long size) {
        long fileLen = 0;
        Uri uri = Uri.parse(path);
        ParcelFileDescriptor descriptor = null;
        try {
            // write file
            descriptor =  context.getContentResolver().openFileDescriptor(uri, "w");
            FileOutputStream file = new FileOutputStream(descriptor.getFileDescriptor());
            this.writePath = path;
            add(TransferState.write);

            int readCount;
            DataInputStream in = new DataInputStream(this.socket.getInputStream());
            byte[] buffer = new byte[10240];

            while (has(TransferState.write)) {
                readCount = -1;
                // Retries a read that timed out for as long as the write flag is set; any other
                // read exception leaves readCount at -1, which the code below treats as end of
                // stream.
                while (true) {
                    if (!has(TransferState.write)) {
                        Logger.debug("FileChannel:writeFile, write cancel");
                        break;
                    }
                    try {
                        readCount = in.read(buffer);
                    } catch (SocketTimeoutException e) {
                        Logger.warn("FileChannel:writeFile, read socket exception: " + e.toString());
                        continue;
                    } catch (Exception e2) {
                        Logger.warn("FileChannel:writeFile, read socket exception: " + e2.toString());
                    }
                    break;
                }
                if (readCount == 0) {
                    Logger.debug("FileChannel:writeFile, read socket, ret: 0");
                } else if (readCount < 0) {
                    Logger.debug("FileChannel:writeFile, read socekt: reach end");
                    break;
                } else {
                    try {
                        file.write(buffer, 0, readCount);
                        file.flush();
                        // Example: with size 25000 and full 10240-byte reads, fileLen goes 10240,
                        // 20480, then 25000 after a 4520-byte read, which meets size and ends the
                        // copy.
                        fileLen += readCount;
                    } catch (Exception e3) {
                        Logger.warn("FileChannel:writeFile, file write exception: " + e3.toString());
                        break;
                    }
                    // the length announced ends the write; one with none goes on to the end of the stream
                    if (size > 0 && fileLen >= size) {
                        Logger.debug("FileChannel:writeFile succeeded!");
                        break;
                    }
                }
            }
            in.close();
            file.close();
        } catch (Exception e4) {
            Logger.warn("FileChannel:writeFile, exception:" + e4.toString());
        } finally {
            // Runs on every exit: a cancel set by stopWrite deletes the item at the URI, ignoring
            // delete errors, and then the write bit, path and state are cleared so isWriting turns
            // false.
            if (has(TransferState.writeCancel)) {
                try {
                    context.getContentResolver().delete(uri, null, null);
                } catch (Exception e) {
                }
                remove(TransferState.writeCancel);
            }
            if(descriptor != null) {
                try {
                    descriptor.close();
                } catch (Exception e) {

                }
            }
            remove(TransferState.write);
            this.writePath = null;
            this.state = TransferState.none;
            Logger.debug("FileChannel:writeFile end");
        }
        return fileLen;
    }

    /**
     * Sends the file in chunks of up to 10240 bytes, stopping once the count reaches size. A
     * missing file or a size of 0 or less returns 0 before anything is sent, though the finally
     * block still resets path, read bits and state. Exceptions from opening the file or the socket
     * stream, or from flush and close, reach the caller after that reset.
     */
    public long sendFile(String path, long size) throws IOException {
        long totalLen = 0;
        Logger.debug("FileChannel:readFile");
        try {
            boolean sent;
            File file = new File(path);
            if (!file.exists() || size <= 0) {
                return totalLen;
            }
            this.readPath = path;
            add(TransferState.read);

            FileInputStream fileInputStream = new FileInputStream(file);
            int readCount;

            DataOutputStream out = new DataOutputStream(this.socket.getOutputStream());
            byte[] b = new byte[10240];
            while (true) {
                if (!has(TransferState.read)) {
                    break;
                }
                readCount = -1;
                try {
                    readCount = fileInputStream.read(b);
                } catch (Exception e) {
                    Logger.warn("FileChannel:readFile, read file exception: " + e.toString());
                }
                if (readCount <= 0) {
                    break;
                }
                sent = false;
                // Retries a write that timed out while the read flag is still set; any other write
                // exception, or a cancel, leaves sent false, which stops the copy without counting
                // that chunk.
                while (true) {
                    if (has(TransferState.read)) {
                        try {
                            out.write(b, 0, readCount);
                            sent = true;
                        } catch (SocketTimeoutException e2) {
                            Logger.warn("FileChannel:readFile, write socket exception: " + e2.toString());
                            continue;
                        } catch (Exception e3) {
                            Logger.warn("FileChannel:readFile, write socket exception: " + e3.toString());
                        }
                        break;
                    }
                    break;
                }
                if (!sent) {
                    break;
                }
                totalLen += readCount;
                // The size is checked after each whole chunk: for size 25000 and a file of that
                // length, reads that fill the buffer give totals 10240, 20480 and 25000, and the
                // third total stops the loop before another file read.
                if (totalLen >= size) {
                    Logger.debug("FileChannel:readFile succeeded!");
                    break;
                }
            }
            try {
                out.flush();
                out.close();
            } finally {
                fileInputStream.close();
            }
        } finally {
            this.readPath = null;
            remove(TransferState.read);
            remove(TransferState.readCancel);
            Logger.debug("FileChannel:readFile end");
            this.state = TransferState.none;
        }
        return totalLen;
    }

    /**
     * Runs the same chunked copy as sendFile, but from a stream the caller opened, and it catches
     * and logs exceptions, so it returns the bytes sent so far instead of throwing. There is no
     * check on size: with size 0 the first chunk sent already makes totalLen >= size, so at most
     * one chunk goes out. The input stream is closed here only on the normal path.
     */
    public long sendStream(String path, FileInputStream fileInputStream, long size) {
        long totalLen = 0;
        try {
            this.readPath = path;
            add(TransferState.read);
            boolean sent;
            int readCount;
            DataOutputStream out = new DataOutputStream(this.socket.getOutputStream());
            byte[] b = new byte[10240];

            while (true) {
                if (!has(TransferState.read)) {
                    break;
                }
                readCount = -1;
                try {
                    readCount = fileInputStream.read(b);
                } catch (Exception e) {
                    Logger.warn("FileChannel:readFile, read file exception: " + e.toString());
                }
                if (readCount <= 0) {
                    break;
                }

                sent = false;
                while (true) {
                    if (has(TransferState.read)) {
                        try {
                            out.write(b, 0, readCount);
                            sent = true;
                        } catch (SocketTimeoutException e2) {
                            Logger.warn("FileChannel:readFile, write socket exception: " + e2.toString());
                            continue;
                        } catch (Exception e3) {
                            Logger.warn("FileChannel:readFile, write socket exception: " + e3.toString());
                        }
                        break;
                    }
                    break;
                }

                if (!sent) {
                    break;
                }
                totalLen += readCount;
                if (totalLen >= size) {
                    Logger.debug("FileChannel:readFile succeeded!");
                    break;
                }
            }
            out.flush();
            out.close();
            fileInputStream.close();
        } catch (Exception exception) {
            Logger.debug("FileChannel:readFile:error" + exception);
        } finally {
            this.readPath = null;
            remove(TransferState.read);
            remove(TransferState.readCancel);
            this.state = TransferState.none;
            Logger.debug("FileChannel:readFile end");
        }
        return totalLen;
    }

    /**
     * Writes the whole array in one call and flushes, retrying only after a timeout and only while
     * the upload flag is set; any other exception reaches the caller after the flag is cleared. An
     * empty array writes nothing and returns 0, and any other completed call returns the array
     * length.
     */
    public long sendBytes(byte[] bytes) throws IOException {
        long totalLen = 0l;
        Logger.debug("FileChannel:upLoadBytes");
        try {
            if (bytes.length > 0) {
                add(TransferState.upload);

                OutputStream out = this.socket.getOutputStream();
                while (has(TransferState.upload)) {
                    try {
                        out.write(bytes, 0, bytes.length);
                        out.flush();
                        break;
                    } catch (SocketTimeoutException e) {
                        Logger.error("upLoad", e);
                    }
                }
            }
            totalLen = bytes.length;
        }finally {
            remove(TransferState.upload);
            Logger.warn("FileChannel:upLoadBytes end");
        }
        return totalLen;
    }

    /**
     * Closes only the data connection; the listener and state stay as they are, so a later
     * acceptConnection reuses the listener that is already open.
     */
    public void closeSocket() {
        if(socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        this.socket = null;
    }

    /**
     * Creates or overwrites the file at path and copies socket data into it until size bytes are
     * stored, the stream ends, a file write fails or stopWrite clears the write flag, with reads
     * retried on timeout as in receiveToUri. A size of 0 or less writes nothing and leaves any
     * existing file untouched. Returns the bytes stored.
     */
    public long receiveFile(String path, long size) {
        long fileLen = 0;
        Logger.debug("FileChannel:writeFile, path: " + path + "Size: " + String.valueOf(size));

        File dst = null;
        try {
            if (size > 0) {
                this.writePath = path;
                add(TransferState.write);

                dst = new File(path);

                int readCount = 0;
                FileOutputStream file = new FileOutputStream(dst);
                DataInputStream in = new DataInputStream(this.socket.getInputStream());
                byte[] buffer = new byte[10240];

                while (has(TransferState.write)) {
                    readCount = -1;
                    while (true) {
                        if (!has(TransferState.write)) {
                            Logger.debug("FileChannel:writeFile, write cancel");
                            break;
                        }
                        try {
                            readCount = in.read(buffer);
                        } catch (SocketTimeoutException e) {
                            Logger.warn("FileChannel:writeFile, read socket exception: " + e.toString());
                            continue;
                        } catch (Exception e2) {
                            Logger.warn("FileChannel:writeFile, read socket exception: " + e2.toString());
                        }
                        break;
                    }
                    if (readCount == 0) {
                        Logger.debug("FileChannel:writeFile, read socket, ret: 0");
                    } else if (readCount < 0) {
                        Logger.debug("FileChannel:writeFile, read socekt: reach end");
                        break;
                    } else {
                        try {
                            file.write(buffer, 0, readCount);
                            file.flush();
                        } catch (Exception e3) {
                            Logger.warn("FileChannel:writeFile, file write exception: " + e3.toString());
                            break;
                        }

                        fileLen += readCount;

                        if (fileLen >= size) {
                            Logger.debug("FileChannel:writeFile succeeded!");
                            break;
                        }
                    }
                }

                in.close();
                file.close();

            } else {
                Logger.warn("FileChannel:writeFile, file length is zero");
            }
        } catch (Exception e4) {
            Logger.warn("FileChannel:writeFile, exception:" + e4.toString());
        } finally {
            // A cancel from stopWrite removes the partly written file; dst is still null when the
            // size check failed, so nothing is deleted then.
            if (has(TransferState.writeCancel)) {
                if (dst != null && dst.exists()) {
                    dst.delete();
                }
                remove(TransferState.writeCancel);
            }
            // Fewer bytes than announced means the rest of this transfer may still be waiting in
            // the socket, and draining it keeps those bytes from being read as the start of the
            // next transfer; for example, size 25000 cancelled at 20480 drains whatever follows.
            if(fileLen < size) {
                drainStream();
            }
            remove(TransferState.write);
            this.writePath = null;
            this.state = TransferState.none;
            Logger.debug("FileChannel:writeFile end");
        }
        return fileLen;
    }

    /**
     * Creates the listener only once, with a timeout value of 10000, and keeps it across accepts
     * until reset closes it.
     */
    public void openListener() throws IOException {
        if (this.listener == null) {
            Logger.info(" init new ServerSocket on " + this.port);
            this.listener = new ServerEndpoint(this.port);
            this.listener.setTimeout(10000);
        }
    }

    /**
     * Setting waitAccept before the blocking accept makes a second call throw instead of accepting
     * too. On success the socket gets a 2000 timeout and buffer sizes of 24576, and state becomes
     * connected; any failure sets state back to none and rethrows to the caller.
     */
    public void acceptConnection() throws IOException {
        if (this.state == TransferState.waitAccept) {
            throw new IOException("FileChannel is wait accept");
        }
        openListener();
        try {
            this.state = TransferState.waitAccept;
            Logger.info("begin to accept");
            this.socket = this.listener.accept();
            Logger.info("accept done");
            this.socket.setTimeout(2000);
            this.socket.setSendBufferSize(24576);
            this.socket.setBufferSize(24576);
            this.state = TransferState.connected;
            Logger.info("FileChannel.init Ok");
        } catch (Exception e) {
            this.state = TransferState.none;
            Logger.error("FileChannel.init", e);
            throw e;
        }
    }

    /**
     * Closes the socket and the listener and clears state and paths, but leaves the transfer bits
     * in flags as they are; if a close throws, the rest of the reset is skipped.
     */
    public void reset() throws IOException {
        if (this.socket != null) {
            this.socket.close();
            this.socket = null;
        }
        if (this.listener != null) {
            this.listener.close();
            this.listener = null;
        }
        this.state = TransferState.none;
        this.readPath = null;
        this.writePath = null;
    }

    public String getReadPath() {
        return this.readPath;
    }

    public String getWritePath() {
        return this.writePath;
    }

    /**
     * Acts only while a send is running: clearing read ends the sendFile and sendStream loops at
     * their next check, and readCancel is set for their finally block to clear.
     */
    public void stopRead() {
        Logger.debug("FileChannel:stopRead");
        if (has(TransferState.read)) {
            remove(TransferState.read);
            add(TransferState.readCancel);
        }
    }

    /**
     * Acts only while a receive is running; that receive sees writeCancel in its finally block and
     * deletes its partial output.
     */
    public void stopWrite() {
        Logger.debug("FileChannel:stopWrite");
        if (has(TransferState.write)) {
            remove(TransferState.write);
            add(TransferState.writeCancel);
        }
    }

    /**
     * Covers sends only, from sendFile, sendStream or sendBytes; a running receive shows in
     * isWriting instead.
     */
    public boolean isBusy() {
        return has(TransferState.read) || has(TransferState.upload);
    }

    public boolean isWriting() {
        return has(TransferState.write);
    }
}
