package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.model.Action;
import com.cydalin.mobilego.daemon.cmd.model.CmdPayload;
import com.cydalin.mobilego.daemon.cmd.model.CmdRequest;
import com.cydalin.mobilego.daemon.target.DaemonInfo;

/**
 * Read-only command: a get returns the daemon info, and a set is accepted but does nothing and
 * sends no reply.
 */
public class DaemonCommand extends BaseCmdManager {
	public DaemonCommand(Context context) {
		super(context);
	}

	@Override
	protected void onGet(CmdRequest request) {
		DaemonInfo service = Services.getDaemonTarget().getInfo();
		respond(request, getModuleType(), service);
	}

	@Override
	protected void onSet(CmdRequest request, CmdPayload payload, Action action) {
	}

	@Override
	protected ModuleType getModuleType() {
		return ModuleType.daemon;
	}
}
