package com.cydalin.mobilego.daemon.cmd.protocol;

/**
 * An {@code <iq>} element: a request from the desktop, or the reply to one.
 */
public class IqCommand extends CmdRequest {
}
