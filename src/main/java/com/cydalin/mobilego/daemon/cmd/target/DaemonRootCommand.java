package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.model.Action;
import com.cydalin.mobilego.daemon.cmd.model.CmdPayload;
import com.cydalin.mobilego.daemon.cmd.model.CmdRequest;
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
	protected void onSet(CmdRequest request, CmdPayload payload, Action action) {
	}

	@Override
	protected ModuleType getModuleType() {
		return ModuleType.daemonroot;
	}
}
