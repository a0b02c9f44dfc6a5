package com.cydalin.mobilego.daemon;

import android.content.Context;

import com.cydalin.mobilego.daemon.channel.CmdChannel;
import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.cmd.CommandRouter;
import com.cydalin.mobilego.daemon.converter.XmlSession;
import com.cydalin.mobilego.ClientConnection;

/**
 * A connection class represent a physical connection between PC and Android, carried by a
 * CMD channel.
 */
public class Session
{
    ConnectionType connectionType = ConnectionType.unknown;
    SessionEvents events;
    CmdChannel cmdChannel;
    private Context context;
    private CommandRouter router;
    private XmlSession processor;

    /**
     * Default constructor.
     */
    public Session(Context _context)
    {
        context = _context;
        router = new CommandRouter(context);
        processor = new XmlSession(router);

        cmdChannel = new CmdChannel(processor);
    }

    /**
     * Start CMD channel, and attach listeners to command handler.
     *
     * @return 0 if succeeded, otherwise return other values.
     */
    public int start(ClientConnection _socket)
    {
        router.ensureInitialized();

        router.setListener(new CommandHandler(this));
        return cmdChannel.startConnection(_socket);
    }

    void setEvents(SessionEvents _listener)
    {
        events = _listener;
    }

    /**
     * Check channel if create and start failed, it should be false. It indicates that channel
     * should be closed.
     *
     * @return - if channel is alive, return true; otherwise return false.
     */
    public boolean isConnected()
    {
        return (cmdChannel != null) && (cmdChannel.isRunning());

    }

    /**
     * Ends the session and closes the channel.
     */
    public void close()
    {
        Logger.debug("MobileGoDaemonConnection::close");

        if (cmdChannel != null)
        {
            cmdChannel.endSession();
            cmdChannel.stopConnection();
        }

        if (router != null)
        {
            //Release connectors
            router.release();
        }

    }

    /**
     * @return current connection mode
     */
    public ConnectionType getConnectionType()
    {
        return connectionType;
    }

}
