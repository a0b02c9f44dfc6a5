package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.target.DaemonRoot;

/**
 * Read-only command: a get returns the daemon root info, and a set is accepted but ignored, with
 * no reply.
 */
public class DaemonRootCommand extends BaseHandler {
	public DaemonRootCommand(Context context) {
		super(context);
	}

	@Override
	protected void query(CmdRequest request) {
		DaemonRoot service = provider.getDaemonRootTarget().getSystemInfo();
		reply(request, category(), service);
	}

	@Override
	protected void process(CmdRequest request, CommandMessage payload, CmdAction action) {
	}

	@Override
	protected CommandType category() {
		return CommandType.daemonroot;
	}
}
