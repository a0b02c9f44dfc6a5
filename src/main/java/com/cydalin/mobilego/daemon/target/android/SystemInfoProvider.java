/*
 * Reports root state by running an empty command through the RootManager taken from the
 * CommandRouter, returning the raw response as isRoot.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.CommandRouter;
import com.cydalin.mobilego.daemon.cmd.RootManager;
import com.cydalin.mobilego.daemon.target.DaemonRootSource;
import com.cydalin.mobilego.daemon.target.DaemonRoot;

public class SystemInfoProvider implements DaemonRootSource {

	/**
	 * Fetched once at construction, so each getSystemInfo call uses the same manager.
	 */
	private RootManager infoSource;

	public SystemInfoProvider(Context context, CommandRouter router) {
		infoSource = router.getRootManager();
	}

	@Override
	public DaemonRoot getSystemInfo() {
		DaemonRoot systemInfo = new DaemonRoot();
		String response = infoSource.runCommand("");
		systemInfo.isRoot = response;
		return systemInfo;
	}

}
