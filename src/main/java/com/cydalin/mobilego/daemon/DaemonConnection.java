package com.cydalin.mobilego.daemon;

import android.content.Context;

import com.cydalin.mobilego.daemon.channel.CmdChannel;
import com.cydalin.mobilego.daemon.util.DaemonLog;
import com.cydalin.mobilego.daemon.cmd.CommandRouter;
import com.cydalin.mobilego.daemon.converter.XmlMessageHelper;

import java.net.Socket;

/**
 * A connection class represent a physical connection between PC and Android, carried by a
 * CMD channel.
 */
public class DaemonConnection
{
    ConnectionMode mode = ConnectionMode.unknown;
    SessionListener listener;
    CmdChannel channel;
    private Context context;
    private CommandRouter cmdTransport;
    private XmlMessageHelper processor;

    /**
     * Default constructor.
     */
    public DaemonConnection(Context _context)
    {
        context = _context;
        cmdTransport = new CommandRouter(context);
        processor = new XmlMessageHelper(cmdTransport);

        channel = new CmdChannel(processor);
    }

    /**
     * Start CMD channel, and attach listeners to command handler.
     *
     * @return 0 if succeeded, otherwise return other values.
     */
    public int startChannel(Socket _socket)
    {
        cmdTransport.ensureInitialized();

        cmdTransport.setListener(new ConnectionEventHandler(this));
        return channel.startConnection(_socket);
    }

    void setListener(SessionListener _listener)
    {
        listener = _listener;
    }

    /**
     * Check channel if create and start failed, it should be false. It indicates that channel
     * should be closed.
     *
     * @return - if channel is alive, return true; otherwise return false.
     */
    public boolean isChannelAlive()
    {
        return (channel != null) && (channel.isReaderAlive());

    }

    /**
     * Ends the session and closes the channel.
     */
    public void close()
    {
        DaemonLog.debug("MobileGoDaemonConnection::close");

        if (channel != null)
        {
            channel.endSession();
            channel.stopConnection();
        }

        if (cmdTransport != null)
        {
            //Release connectors
            cmdTransport.release();
        }

    }

    /**
     * @return current connection mode
     */
    public ConnectionMode getMode()
    {
        return mode;
    }

}
