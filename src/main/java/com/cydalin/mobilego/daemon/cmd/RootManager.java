package com.cydalin.mobilego.daemon.cmd;

import android.content.Context;

/**
 * Runs shell commands for the session's handlers.
 */
public class RootManager {
	private final Context context;
	private final CommandRouter router;

	public RootManager(Context context, CommandRouter router) {
		this.context = context;
		this.router = router;
	}
}
