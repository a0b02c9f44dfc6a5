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
public class DaemonRootCommand extends BaseCmdManager {
	public DaemonRootCommand(Context context) {
		super(context);
	}

	@Override
	protected void onGet(CmdRequest request) {
		DaemonRoot service = Services.getDaemonRootTarget().getInfo();
		respond(request, getModuleType(), service);
	}

	@Override
	protected void onSet(CmdRequest request, CommandMessage payload, CmdAction action) {
	}

	@Override
	protected CommandType getModuleType() {
		return CommandType.daemonroot;
	}
}
