/*
 * Accepts TCP clients on a fixed port and keeps one DaemonConnection for each accepted socket
 * whose channel started. startService blocks in an accept loop and hands each socket to
 * handleSocket, which attaches a SessionCallback so that a connection's end comes back through
 * onSessionClosed. Once no connections remain, the service stops. The list changes, stop and the
 * channel queries are synchronized on this object, so the shared connections list is changed under
 * one lock.
 */
package com.cydalin.mobilego.daemon;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.cydalin.mobilego.daemon.channel.TcpServer;
import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.target.android.FileManager;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class DaemonConnectionService extends BaseConnectionService {

    private Context appContext;
    /**
     * List of the connections created by this service.
     */
    private List connections;
    private final int serverPort = 7867;
    TcpServer server;
    private PowerManager.WakeLock wakeLock;
    private boolean stopped = false;

    /**
     * Construct function
     *
     * @param context - context of application
     */
    public DaemonConnectionService(Context context) {
        super(context);

        appContext = context;
        connections = new ArrayList();
    }

    /**
     * A channel start result of 0 means success: the listener is told the new connection's mode
     * and the connection joins the list. Any other value closes the connection without tracking
     * it. The value is returned to the accept loop for logging.
     */
    private synchronized int handleSocket(Socket _socket) {
        DaemonConnection conn = new DaemonConnection(context);
        attachListener(conn);

        int ret = conn.startChannel(_socket);
        if (ret == 0) {

            if (listener != null) listener.onConnectionChanged(conn.getMode(), null);

            connections.add(conn);

        } else {
            conn.close();
        }

        return ret;
    }

    /**
     * Enable or disable power lock
     *
     * @param enable - true: enable power lock, false: disenable power lock
     */
    void setWakeLock(boolean enable) {
        if (enable) {
            Logger.debug("DaemonService:enable power wake lock");

            // A lock is created and acquired only when this object holds none, so repeated enables
            // don't stack acquisitions. Disabling releases it and clears the field, so the next
            // enable creates a fresh lock.
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mobilego_power_lock");

                if (!wl.isHeld()) {
                    wl.acquire();
                }

                wakeLock = wl;
            }

        } else {
            Logger.debug("DaemonService:disenable power wake lock");

            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    private void attachListener(DaemonConnection conn) {
        conn.setListener(new SessionCallback(this));
    }

    private void closeServer() {
        if (server != null) {
            server.closeServer();
        }
    }

    @Override
    public int startService() {

        server = new TcpServer(serverPort);

        // The loop ends only when acceptSocket returns null while the server reports closed. A
        // null socket from a still-open server just retries the accept.
        while (true) {
            Socket _socket = server.acceptSocket();

            if (_socket == null) {
                if (server.isClosed()) {
                    Log.d("Con", "CmdServer exit.");
                    break;
                }
            } else {
                int ret = handleSocket(_socket);

                if (ret == 0) {
                    Log.d("Con", "CreateNewConnection succeeded, socket: " + _socket.toString());
                } else {
                    Log.e("Con", "CreateNewConnection failed, socket: " + _socket.toString());
                }
            }
        }

        closeServer();
        Log.d("Con", "MobileGoDaemon2::init() exit.");

        return 0;
    }

    /**
     * Reached through SessionCallback when a connection's session ends. Once the list is empty,
     * stop() and stopService() both run, so the last session to end closes the server.
     */
    public synchronized void onSessionClosed(DaemonConnection conn) {
        if (connections.contains(conn)) connections.remove(conn);

        if (connections.size() == 0) {
            stop();

            stopService();
        }
    }

    @Override
    public synchronized void stop() {
        Log.d("Con", "MobileGoDaemon2:Stop()");

        closeServer();

        // Deletes each existing file still named in FileManager.pathList before the connections
        // are closed.
        if (FileManager.pathList != null && FileManager.pathList.size() > 0) {
            for (File file : (List<File>) FileManager.pathList) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        //Close all connections in list
        try {

            // An exception from any close aborts the loop and skips the clear below. It is only
            // logged, so stop still runs to the end.
            int s = connections.size();

            for (int i = 0; i < s; i++) {
                DaemonConnection conn = (DaemonConnection) connections.get(i);
                conn.close();
            }

            connections.clear();
        } catch (Exception e) {
            Log.e("Con", "Stop() exception: " + e.toString());
        }

        // stopped is only ever set to true, so this broadcast goes out at most once per service
        // instance, even if stop runs again.
        if (!stopped) {
            sendConnectionBroadcast(3, ConnectionMode.unknown);
        }

        stopped = true;

        Log.d("Con", "MobileGoDaemon2:Stop() End");
    }

    @Override
    public synchronized ConnectionMode getConnectionMode() {
        int c = connections.size();
        Log.d("Con", "Connection count: " + String.valueOf(c));

        // Returns the mode of the first connection, in insertion order, whose channel is still
        // alive. With an empty list or no live channel the result is unknown.
        for (int i = 0; i < c; i++) {
            DaemonConnection con = (DaemonConnection) connections.get(i);

            if (con.isChannelAlive()) return con.getMode();
        }

        return ConnectionMode.unknown;
    }

    @Override
    public synchronized boolean isConnected() {
        int c = connections.size();

        for (int i = 0; i < c; i++) {
            DaemonConnection con = (DaemonConnection) connections.get(i);

            if (con.isChannelAlive()) {
                return true;
            }
        }

        return false;
    }
}
