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

	/**
	 * Whether an su binary is on the phone, in one of the places su installers put it.
	 */
	public static boolean isSuInstalled() {
		for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
			if (new java.io.File(dir + "su").exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the command through su: "true" when su ran it and it exited 0, "false" when su is
	 * missing, refused or the command failed.
	 */
	public String runCommand(String command) {
		try {
			Process su = Runtime.getRuntime().exec(new String[] {"su", "-c", command});
			return String.valueOf(su.waitFor() == 0);
		} catch (Exception e) {
			return String.valueOf(false);
		}
	}
}
