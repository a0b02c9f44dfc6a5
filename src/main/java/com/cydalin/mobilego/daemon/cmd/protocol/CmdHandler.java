package com.cydalin.mobilego.daemon.cmd.protocol;

import com.cydalin.mobilego.daemon.cmd.CommandRouter;

/**
 * A module's handler: the router offers it each request until one takes it.
 */
public interface CmdHandler {
	void attach(CommandRouter router);

	/**
	 * @return true when the request belonged to this handler.
	 */
	boolean handle(CmdRequest request);

	void release();
}
