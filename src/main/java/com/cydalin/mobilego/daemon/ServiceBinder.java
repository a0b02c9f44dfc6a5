/*
 * Serves binder transactions by mapping each transaction code to a call on the ServiceControl
 * given to setCallback. Code 1 replies with the connection mode's ordinal, code 2 stops the
 * service, and code 3 replies 1 or 0 for whether a connection exists. setCallback must run before
 * any transaction with those codes arrives.
 */
package com.cydalin.mobilego.daemon;

import android.os.Binder;
import android.os.Parcel;

import com.cydalin.mobilego.daemon.log.Logger;

/**
 * A binder used to map operations of {@code ServiceControl}.
 *
 */
public class ServiceBinder extends Binder
{
    private ServiceControl callback;

    /**
     * Sets the control callback.
     */
    public void setCallback(ServiceControl _call)
    {
        callback = _call;
    }

    //Map callback and remote operations
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    {
        Logger.debug("MogileGoDaemonBinder::onTransact, code: " + String.valueOf(code));
        assert (callback != null);

        switch (code)
        {
            case 1:
                ConnectionMode ct = callback.getMode();
                Logger.debug("MogileGoDaemonBinder::onTransact, Mode:" + String.valueOf(ct.ordinal()));
                reply.writeInt(ct.ordinal());
                break;
            case 2:
                Logger.debug("MogileGoDaemonBinder::onTransact, stop connect");
                callback.stop();
                break;
            case 3:
                boolean is_connected = callback.isConnected();
                Logger.debug("MogileGoDaemonBinder::onTransact, is connected:" + String.valueOf(is_connected));
                if (is_connected)
                {
                    reply.writeInt(1);
                }
                else
                {
                    reply.writeInt(0);
                }
                break;
            default:
                break;
        }
        // true is returned for every code, unknown ones included, and Binder's own onTransact is
        // never called, so codes outside 1–3 get an empty reply.
        return true;
    }

}
