/*
 * Server-side counterpart of ClientConnection. It listens either on a TCP ServerSocket or on an
 * Android LocalServerSocket, and accept wraps each client in a ClientConnection of the matching
 * kind. TCP-only settings such as timeout, bind and reuse-address are silently skipped for a local
 * socket.
 */
package com.cydalin.mobilego;

import android.net.LocalServerSocket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketException;

public class ServerEndpoint
{
    ServerSocket tcpServer;
    LocalServerSocket localServer;

    /**
     * Creates an unbound TCP socket; bind must be called before accept.
     */
    public ServerEndpoint() throws IOException
    {
        this.tcpServer = new ServerSocket();
    }

    /**
     * Binds right away to the given port on all local addresses.
     */
    public ServerEndpoint(int port) throws IOException
    {
        this.tcpServer = new ServerSocket(port);
    }

    /**
     * A LocalServerSocket is bound to its name as soon as it is created.
     */
    public ServerEndpoint(String socketName) throws IOException
    {
        this.localServer = new LocalServerSocket(socketName);
    }

    /**
     * Blocks until a client connects; for TCP, a timeout set by setTimeout makes it throw
     * SocketTimeoutException instead.
     */
    public ClientConnection accept() throws IOException
    {
        if (this.tcpServer != null)
            return new ClientConnection(this.tcpServer.accept());
        return new ClientConnection(this.localServer.accept());
    }

    public void setTimeout(int timeout) throws SocketException
    {
        if (this.tcpServer != null)
            this.tcpServer.setSoTimeout(timeout);
    }

    public void bind(InetSocketAddress address) throws IOException
    {
        if (this.tcpServer != null)
            this.tcpServer.bind(address);
    }

    public void setReuseAddress(boolean reuse) throws SocketException
    {
        if (this.tcpServer != null)
            this.tcpServer.setReuseAddress(reuse);
    }

    public boolean isBound()
    {
        if (this.tcpServer != null)
            return this.tcpServer.isBound();
        // A local server is bound from construction, so it always reports true.
        return true;
    }

    public int getLocalPort()
    {
        if (this.tcpServer != null)
            return this.tcpServer.getLocalPort();
        // A local socket has no port, so this returns the hash code of its address; the number is
        // not a port.
        return this.localServer.getLocalSocketAddress().hashCode();
    }

    public void close() throws IOException
    {
        if (this.tcpServer != null)
        {
            this.tcpServer.close();
            return;
        }
        this.localServer.close();
    }
}
