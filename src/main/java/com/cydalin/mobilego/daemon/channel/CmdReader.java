/*
 * Reader thread for the command connection: run passes the socket's input stream to the
 * dispatcher's receive and ends when that call returns or throws, logging any exception instead of
 * passing it on.
 */
package com.cydalin.mobilego.daemon.channel;

import com.cydalin.mobilego.daemon.converter.XmlSession;
import com.cydalin.mobilego.daemon.log.Logger;

import java.io.InputStream;

class CmdReader extends Thread {
    private InputStream stream;
    private XmlSession dispatcher;

    private static final boolean assertionsOff = true;

    public CmdReader(InputStream stream, XmlSession dispatcher) {
        this.stream = stream;
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        if (assertionsOff || (this.stream != null && this.dispatcher != null)) {
            try {
                this.dispatcher.receive(this.stream);
            } catch (Exception e) {
                Logger.error("CmdChannelReader", e);
            }
            Logger.debug("CmdChannel::ReadThread thread exit.");
            return;
        }
        throw new AssertionError();
    }
}
