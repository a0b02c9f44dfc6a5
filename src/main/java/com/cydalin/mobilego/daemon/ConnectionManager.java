/*
 * Accepts client connections on a TcpServer and keeps one Session per accepted client. runLoop
 * blocks while accepting, and each connection becomes a Session whose events come back through
 * SessionEventsAdapter. A session is kept only when its start returns 0. When a session ends it is
 * removed, and once the list is empty all connections stop and the service is stopped. The session
 * list is shared by the accept loop and the session callbacks, so the methods that touch it are
 * synchronized. setPowerLock takes a partial wake lock when a session starts and drops it when any
 * session ends.
 */
package com.cydalin.mobilego.daemon;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.cydalin.mobilego.ClientConnection;
import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.channel.TcpServer;
import com.cydalin.mobilego.daemon.target.android.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConnectionManager extends BaseConnectionService {
	
    public int serverPort = 7867;
    public static int portOverride = -1;
    public static int localServerNumber = -1;
    TcpServer cmdServer;
	/**
	 * Raw list of Session objects, read and changed only inside synchronized methods.
	 */
	private List sessions;
	private Context serviceContext;
	private PowerManager.WakeLock wakeLock;
	
	/**
	 * Set by the first stopConnections, so the disconnect broadcast goes out once.
	 */
	private boolean stopped = false;
	
	public ConnectionManager(Context context) {
		super(context);
		this.serviceContext = context;
		this.sessions = new ArrayList();
	}
	
	
	
	/**
	 * Returns session.start's result. On 0 the listener gets the session's type and the session is
	 * added to the list; any other value closes the session.
	 */
	private synchronized int createConnection(ClientConnection conn)
	{
		Session session = new Session(this.context);
		this.attachListener(session);
		int result = session.start(conn);
		
		if(result==0)
		{
			if(this.listener!=null)
			{
				this.listener.onConnectionChanged(session.getConnectionType(), null);
			}
			this.sessions.add(session);
			
		}else{
			session.close();
		}
		return result;
	}

	/**
	 * Enabling does nothing while a lock is already stored, so repeated session starts make only
	 * one lock. Disabling releases and clears the lock only if it is held.
	 */
	@SuppressWarnings("deprecation")
	void setPowerLock(boolean set)
	{
		if(set){
			Logger.debug("DaemonService:enable power wake lock");
			if(this.wakeLock!=null){
				return;
			}
			PowerManager pm = (PowerManager)serviceContext.getSystemService(Context.POWER_SERVICE);
			
			this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"mobilego_power_lock");
			
			if(this.wakeLock.isHeld()==false){
				wakeLock.acquire();
			}
			
			
		}else{
			Logger.debug("DaemonService:disenable power wake lock");
			if(this.wakeLock!=null && this.wakeLock.isHeld()==true){
				this.wakeLock.release();
				this.wakeLock = null;
			}
		}
	}

	private void attachListener(Session session)
	{
		session.setEvents(new SessionEventsAdapter(this));
	}
	
    private void closeCmdServer() {
        if (this.cmdServer != null) {
            this.cmdServer.close();
        }
    }

	@Override
	public int runLoop() {

        int result = 0;        
        
        // Port precedence is localServerNumber (the name of a local socket), then portOverride, then
        // serverPort; -1 means unset.
        if(ConnectionManager.localServerNumber!=-1){
        	this.cmdServer = new TcpServer(String.valueOf(ConnectionManager.localServerNumber));
        }else{
        	if( ConnectionManager.portOverride!=-1 ){
        		this.cmdServer = new TcpServer(ConnectionManager.portOverride);
        	}else{
        		this.cmdServer = new TcpServer(this.serverPort);
        	}
        }
        
        // A null accept is ignored unless the server reports failure. In that case the server is
        // closed and the loop ends, returning 0, since result is never changed.
        while (true) {
            ClientConnection clientConn = this.cmdServer.acceptConnection();
            if (clientConn == null) {
                if (this.cmdServer.getFailed()) {
                	Log.d("Con","CmdServer exit.");
                    this.closeCmdServer();
                    Log.d("Con","MGCDaemon::init() exit.");
                    return result;
                }
            } else {
                if (this.createConnection(clientConn) == 0) {
                	Log.d("Con","CreateNewConnection succeeded, socket: " + clientConn.toString());
                } else {
                	Log.e("Con","CreateNewConnection failed, socket: " + clientConn.toString());
                }
            }
        }
     
	}
	
    /**
     * The last session leaving shuts everything down. For example, with two sessions the first end
     * leaves one and nothing stops. The second end gives size 0, so stopConnections runs and then
     * stopService. An unknown session still triggers the empty check.
     */
    synchronized public void removeSession(Session session) {
        if (this.sessions.contains(session)) {
            this.sessions.remove(session);
        }

        if (this.sessions.size() == 0) {
            this.stopConnections();
            this.stopService();
        }
    }

	@Override
	synchronized public void stopConnections() {
		Log.d("Con","MGCDaemon:Stop()");
		closeCmdServer();
		// Deletes every listed file that still exists before the sessions are closed.
		if(FileManager.wipeFiles!=null && FileManager.wipeFiles.size()>0){
			for(File f : FileManager.wipeFiles){
				if(f.exists()){
					f.delete();
				}
			}
		}
        // Exceptions here are only logged, so the broadcast below still runs.
        try {
            int size = this.sessions.size();
            for (int i = 0; i < size; ++i) {
                ((Session) this.sessions.get(i)).close();
            }
            this.sessions.clear();
        } catch (Exception e) {
        	Log.e("Con","Stop() exception: " + e.toString());
        }
        
        // State 3 with type unknown (ordinal 0) is broadcast only on the first stop.
        if (!this.stopped) {
            this.sendConnectionChange(3, ConnectionType.unknown);
        }
        
        this.stopped = true;
        Log.d("Con","MGCDaemon:Stop() End");
		
	}
	
	@Override
	synchronized public boolean hasConnection() {
		boolean has = false;
        int size = this.sessions.size();
        for (int i = 0; i < size; ++i) {
            if (((Session) this.sessions.get(i)).isConnected()) {
                has = true;
                break;
            }
        }

        return has;

	}

	/**
	 * Returns the type of the first connected session in list order, or unknown if none is
	 * connected.
	 */
	@Override
	synchronized public ConnectionType getActiveConnectionType() {
		int size = this.sessions.size();
		Log.d("Con","Connection count: " + String.valueOf(size));
        for (int i = 0; i < size; ++i) {
            if (((Session) this.sessions.get(i)).isConnected()) {
                return ((Session) this.sessions.get(i)).getConnectionType();
            }
        }
        return ConnectionType.unknown;

	}

}
