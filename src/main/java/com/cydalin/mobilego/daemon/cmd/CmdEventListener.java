package com.cydalin.mobilego.daemon.cmd;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;

/**
 * What the router reports to its session: the handshake, each outgoing command, the end.
 */
public interface CmdEventListener {
	void onProduct(String mode, String product);

	void onCommand(CmdRequest request);

	void onDisconnect();
}
