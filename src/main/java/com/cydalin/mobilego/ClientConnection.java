/*
 * Wraps exactly one of a TCP Socket or an Android LocalSocket, chosen by the constructor. Every
 * method tests tcpSocket first and falls back to localSocket, so callers can use either transport
 * through the same calls.
 */
package com.cydalin.mobilego;

import android.net.LocalSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ClientConnection
{
    Socket tcpSocket;
    LocalSocket localSocket;

    public ClientConnection(LocalSocket localSocket)
    {
        this.localSocket = localSocket;
    }

    public ClientConnection(Socket tcpSocket)
    {
        this.tcpSocket = tcpSocket;
    }

    /**
     * Closes whichever socket was given to the constructor; exactly one of the two fields is
     * non-null.
     */
    public void close() throws IOException
    {
        if (this.tcpSocket != null)
        {
            this.tcpSocket.close();
            return;
        }
        this.localSocket.close();
    }

    /**
     * The timeout is in milliseconds and applies to reads on either socket type.
     */
    public void setTimeout(int timeout) throws IOException
    {
        if (this.tcpSocket != null)
        {
            this.tcpSocket.setSoTimeout(timeout);
            return;
        }
        this.localSocket.setSoTimeout(timeout);
    }

    public OutputStream getOutputStream() throws IOException
    {
        if (this.tcpSocket != null)
            return this.tcpSocket.getOutputStream();
        return this.localSocket.getOutputStream();
    }

    public void setSendBufferSize(int size) throws IOException
    {
        if (this.tcpSocket != null)
        {
            this.tcpSocket.setSendBufferSize(size);
            return;
        }
        this.localSocket.setSendBufferSize(size);
    }

    public InputStream getInputStream() throws IOException
    {
        if (this.tcpSocket != null)
            return this.tcpSocket.getInputStream();
        return this.localSocket.getInputStream();
    }

    /**
     * Sets the send buffer size, exactly as setSendBufferSize does; the receive buffer is left
     * unchanged.
     */
    public void setBufferSize(int size) throws IOException
    {
        if (this.tcpSocket != null)
        {
            this.tcpSocket.setSendBufferSize(size);
            return;
        }
        this.localSocket.setSendBufferSize(size);
    }
}
