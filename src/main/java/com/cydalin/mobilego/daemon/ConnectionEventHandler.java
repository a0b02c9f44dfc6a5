/*
 * Bridges command-layer connector events to one DaemonConnection, reading its listener, channel
 * and mode fields directly. Responses are forwarded unchanged over the channel. A close shuts the
 * connection before the session listener hears of it. A session start records the mode and then
 * starts the channel session.
 */
package com.cydalin.mobilego.daemon;

import com.cydalin.mobilego.daemon.cmd.CmdEventListener;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.log.Logger;

class ConnectionEventHandler implements CmdEventListener
{

    final DaemonConnection connection;

    ConnectionEventHandler(DaemonConnection connection)
    {
        this.connection = connection;
    }

    //Connector has been destroyed, session must be terminated.
    public void onClosed()
    {

        connection.close();

        if (connection.listener != null)
        {
            connection.listener.onSessionEnd(connection);
        }

    }

    //Response messages from connectors
    public void onMessage(CmdRequest _response)
    {
        connection.channel.sendCommand(_response);
    }

    //The session was established: record the mode and notify the listener.
    public void onSessionStart(String _type, String _id)
    {
        connection.mode = ConnectionMode.fromName(_type);

        // A negative result only logs an error: the listener gets no onModeChanged, but the mode
        // set above is kept.
        if (connection.channel.startSession() < 0)
        {
            Logger.error("MobileGoDaemon::init, startSession() failed. ");
        }
        else if (connection.listener != null)
        {
            connection.listener.onModeChanged(_type);
        }

    }
}
