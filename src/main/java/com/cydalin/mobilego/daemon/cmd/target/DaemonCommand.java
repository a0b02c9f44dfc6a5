package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.target.DaemonInfo;

/**
 * Read-only command: a get returns the daemon info, and a set is accepted but does nothing and
 * sends no reply.
 */
public class DaemonCommand extends BaseHandler {
	public DaemonCommand(Context context) {
		super(context);
	}

	@Override
	protected void query(CmdRequest request) {
		DaemonInfo service = provider.getDaemonTarget().getVersionInfo();
		reply(request, category(), service);
	}

	@Override
	protected void process(CmdRequest request, CommandMessage payload, CmdAction action) {
	}

	@Override
	protected CommandType category() {
		return CommandType.daemon;
	}
}
