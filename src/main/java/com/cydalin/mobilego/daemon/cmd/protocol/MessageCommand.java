package com.cydalin.mobilego.daemon.cmd.protocol;

/**
 * A {@code <msg>} element: a notice the phone pushes without a request.
 */
public class MessageCommand extends CmdRequest {
}
