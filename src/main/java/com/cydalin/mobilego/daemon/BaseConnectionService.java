package com.cydalin.mobilego.daemon;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.util.Log;

import com.cydalin.mobilego.DaemonService;

/**
 * Exposes a binder to clients, broadcasts connection changes and can stop DaemonService.
 */
public abstract class BaseConnectionService {
	protected Context context;
	protected final int timeoutMs = 1000;
	protected ConnectionListener listener;
	protected DaemonBinder binder;
	
	public BaseConnectionService( Context ctx) {
		this.context = ctx;
		// The binder is built in the constructor, so getBinder never returns null and its
		// callbacks are set before any transaction.
		initBinder();
	}
	
	public abstract int runLoop();
	
	
	void stopConnection()
	{
		stopConnections();
	}
	
	final ConnectionType getConnectionType()
	{
		return this.getActiveConnectionType();
	}
	
	final boolean isConnectedNow()
	{
		return hasConnection();
	}
	
	private void initBinder() {
        this.binder = new DaemonBinder();

        // The binder forwards stop, connection type and connection state requests to this service.
        this.binder.setCallbacks(new ServiceCallbackAdapter(this));
    }
	
	abstract public void stopConnections();
	abstract public ConnectionType getActiveConnectionType();
	abstract public boolean hasConnection();
	
	public Binder getBinder(){
		return this.binder;
	}
	
	/**
	 * Broadcasts state under the connection_state key and the type's ordinal under
	 * connection_mode. Receivers see unknown as 0, USB as 1 and WiFi as 2, so reordering
	 * ConnectionType changes the values they get.
	 */
	protected void sendConnectionChange(int state, ConnectionType type) {
        Log.v("Con","sendConChangeBroadcast, con type: " + type.toString());
        Log.v("Con","sendConChangeBroadcast, con type: " + String.valueOf(type.ordinal()));
        Intent intent = new Intent();
        intent.putExtra("com.mobilego.mobile.connection_state", state);
        intent.putExtra("com.mobilego.mobile.connection_mode", type.ordinal());
        intent.setAction("com.mobilego.mobile.action.connect");
        this.context.sendBroadcast(intent);
    }
    
    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }
    
    protected void stopService() {
        Intent intent = new Intent(this.context, DaemonService.class);
        this.context.stopService(intent);
    }
	
}
