/*
 * Holds one listening endpoint, created either on a port or on a local address, and hands out the
 * connections it accepts. Constructor failures are logged and leave the listener null. Accept
 * failures return null and set failed, which nothing here resets.
 */
package com.cydalin.mobilego.daemon.channel;

import android.util.Log;

import com.cydalin.mobilego.ClientConnection;
import com.cydalin.mobilego.ServerEndpoint;
import com.cydalin.mobilego.daemon.log.Logger;

import java.net.InetSocketAddress;

public class TcpServer {
    private final String tag = TcpServer.class.getSimpleName();
    private ServerEndpoint listener;

    boolean failed = false;
    private static final boolean assertionsOff = true;

    public TcpServer(int port) {
        try {
            Log.d(tag, "TcpServer Port:" + String.valueOf(port));
            if (8373 == port) {
                this.listener = new ServerEndpoint();
                this.listener.bind(new InetSocketAddress("127.0.0.1", port));
                return;
            }
            this.listener = new ServerEndpoint(port);
        } catch (Exception e) {
            Logger.error("TcpServer::TcpServer", e);
        }
    }

    public TcpServer(String localAddress) {
        try {
            Log.d(tag, "TcpServer Port:" + localAddress);
            this.listener = new ServerEndpoint(localAddress);
        } catch (Exception e) {
            Logger.error("TcpServer::Create local server error", e);
        }
    }

    public boolean getFailed() {
        return this.failed;
    }

    /**
     * Blocks until a client connects. On failure it returns null, which CmdChannel.startConnection
     * reports as -1, so callers check the result or getFailed.
     */
    public ClientConnection acceptConnection() {
        if (!assertionsOff && this.listener == null) {
            throw new AssertionError();
        }
        ClientConnection socket = null;
        try {
            socket = this.listener.accept();
            Log.v("Con", "TcpServer::acceptConnection, acccept a socket: " + socket.toString());
        } catch (Exception e) {
            Log.e("Con", "TcpServer::acceptConnection, exception: " + e.toString());
            this.failed = true;
        }
        return socket;
    }

    public void close() {
        if (!assertionsOff && this.listener == null) {
            throw new AssertionError();
        }
        try {
            this.listener.close();
        } catch (Exception e) {
            Logger.error("TcpServer::close", e);
        }
    }
}
