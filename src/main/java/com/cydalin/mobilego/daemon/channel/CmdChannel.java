/*
 * Runs one command connection over an accepted client socket: startConnection wraps the socket's
 * output in a CmdWriter and starts a CmdReader thread that feeds the socket's input to the shared
 * XmlSession dispatcher. Outgoing traffic goes through that writer, with beginSession and
 * endSession writing the opening and closing session tags around the requests sent by sendCommand.
 * startConnection has to run first, since until a writer exists the session methods return -1 and
 * sendCommand does nothing; stopConnection drops the socket, reader and writer again.
 */
package com.cydalin.mobilego.daemon.channel;

import com.cydalin.mobilego.ClientConnection;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.converter.XmlSession;
import com.cydalin.mobilego.daemon.log.Logger;

public class CmdChannel {
    private ClientConnection socket;
    private TcpServer server;
    private Thread readThread;
    private CmdWriter writer;
    private XmlSession dispatcher;

    private static final boolean assertionsOff = true;

    public CmdChannel(XmlSession dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Returns 0 once the opening tag is written and flushed, or -1 when there is no writer or the
     * write fails; endSession uses the same codes for the closing tag.
     */
    public int beginSession() {
        int err = 0;
        if (this.writer != null) {
            if (!this.writer.writeString("<session>\n")) {
                err = -1;
            }
        } else {
            err = -1;
        }
        return err;
    }

    /**
     * Returns 0 after the reader thread has started, -1 for a null socket and -2 when any setup
     * step throws; on -2 the fields assigned before the failing step keep their new values.
     */
    public int startConnection(ClientConnection clientSocket) {
        if (!assertionsOff && this.readThread != null) {
            throw new AssertionError();
        } else if (assertionsOff || this.writer == null) {
            if (clientSocket == null) {
                Logger.warn("CmdChannel::startConnection, accept socket failed.");
                return -1;
            }
            try {
                this.socket = clientSocket;
                Logger.debug("CmdChannel::startConnection, accept a socket: " + this.socket.toString());
                this.socket.setSendBufferSize(16384);
                this.socket.setBufferSize(16384);
                this.writer = new CmdWriter(this.socket.getOutputStream(), this.dispatcher);
                this.readThread = new CmdReader(this.socket.getInputStream(), this.dispatcher);
                this.readThread.start();
                return 0;
            } catch (Exception e) {
                Logger.error("CmdChannel::createConnection", e);
                return -2;
            }
        } else {
            throw new AssertionError();
        }
    }

    /**
     * With no writer the request is dropped without any error or return value.
     */
    public void sendCommand(CmdRequest request) {
        if (this.writer != null) {
            this.writer.writeCommand(request);
        }
    }

    public int endSession() {
        int err = 0;
        Logger.debug("CmdChannel:endSession");
        if (this.writer != null) {
            Logger.debug("CmdChannel:endSession::write </session>");
            if (!this.writer.writeString("</session>\n")) {
                err = -1;
            }
        } else {
            err = -1;
        }
        return err;
    }

    public boolean isRunning() {
        return this.readThread != null && this.readThread.isAlive();
    }

    /**
     * Errors while closing the socket are ignored; clearing readThread makes isRunning false at
     * once, whether or not the old reader thread has already ended.
     */
    public void stopConnection() {
        Logger.debug("CmdChannel::stopConnection");
        if (this.server != null) {
            this.server.close();
        }
        this.server = null;
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (Exception e) {
        }
        this.socket = null;
        this.readThread = null;
        this.writer = null;
    }
}
