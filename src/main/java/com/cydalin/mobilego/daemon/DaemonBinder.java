/*
 * Answers binder transactions from clients by delegating to ServiceCallbacks set beforehand. Code
 * 1 writes the active connection type's ordinal. Code 2 stops connections and the service and
 * writes no reply. Code 3 writes 1 if connected, otherwise 0. Any other code writes nothing, and
 * every call returns true.
 */
package com.cydalin.mobilego.daemon;

import android.os.Binder;
import android.os.Parcel;

import com.cydalin.mobilego.daemon.log.Logger;

public class DaemonBinder extends Binder{

	private ServiceCallbacks callbacks;

	public void setCallbacks(ServiceCallbacks callbacks) {
		this.callbacks = callbacks;
	}
	
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
    	Logger.debug("MogileGoDaemonBinder::onTransact, code: " + String.valueOf(code));
        // setCallbacks must run first. The assert is checked only when assertions are enabled;
        // otherwise missing callbacks throw NullPointerException for codes 1 to 3.
        assert this.callbacks != null;
        boolean connected;
        switch (code) {
            case 1:
                ConnectionType type = this.callbacks.getConnectionType();
                Logger.debug("MogileGoDaemonBinder::onTransact, Mode:"+String.valueOf(type.ordinal()));
                reply.writeInt(type.ordinal());
                break;
            case 2:
                Logger.debug("MogileGoDaemonBinder::onTransact, stop connect");
                this.callbacks.stop();
                break;
            case 3:
                connected = this.callbacks.isConnected();
                Logger.debug("MogileGoDaemonBinder::onTransact, is connected:"+String.valueOf(connected));
                if (connected) {
                    reply.writeInt(1);
                } else {
                    reply.writeInt(0);
                }
        }
        return true;
    }
}
