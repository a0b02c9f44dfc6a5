package com.cydalin.mobilego.daemon.cmd.protocol;

/**
 * The {@code <session>} root that holds a connection's whole command stream.
 */
public class SessionCommand {
}
