/*
 * Writes to the command connection's output stream, sending requests through the dispatcher's send
 * and plain text through writeString. Both methods are synchronized on the writer, so a request
 * and a session tag written from different threads do not interleave on the stream.
 */
package com.cydalin.mobilego.daemon.channel;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.converter.XmlSession;
import com.cydalin.mobilego.daemon.log.Logger;

import java.io.OutputStream;

class CmdWriter {
    private OutputStream stream;
    private XmlSession dispatcher;

    private static final boolean assertionsOff = true;

    public CmdWriter(OutputStream stream, XmlSession dispatcher) {
        this.stream = stream;
        this.dispatcher = dispatcher;
    }

    public synchronized void writeCommand(CmdRequest request) {
        if (assertionsOff || this.dispatcher != null) {
            this.dispatcher.send(request, this.stream);
            return;
        }
        throw new AssertionError();
    }

    /**
     * Returns false without writing for null or empty text and when writing throws; the text is
     * encoded with the platform default charset and flushed at once.
     */
    public synchronized boolean writeString(String str) {
        if (str != null && str.length() != 0) {
            try {
                this.stream.write(str.getBytes());
                this.stream.flush();
                return true;
            } catch (Exception e) {
                Logger.warn("Send Exception: " + e.toString());
            }
        }
        return false;
    }
}
