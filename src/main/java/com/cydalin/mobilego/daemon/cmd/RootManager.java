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

	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su" };

	/**
	 * The su binary where the phone has one, else "".
	 */
	public static String findSu() {
		for (String path : SU_PATHS) {
			if (new java.io.File(path).exists()) {
				return path;
			}
		}
		return "";
	}

	public static boolean isRootAvailable() {
		return findSu().length() > 0;
	}

	/**
	 * The shell commands run in: su on a rooted phone, else the plain shell.
	 */
	public static String getShell() {
		return isRootAvailable() ? findSu() : "sh";
	}

	/**
	 * Runs the command in the given shell and gives its exit code, -1 when it could not run.
	 */
	public static int runCommand(String shell, String command) {
		try {
			return Runtime.getRuntime().exec(new String[] { shell, "-c", command }).waitFor();
		} catch (Exception e) {
			return -1;
		}
	}

	public boolean execute(String command) {
		return runCommand(getShell(), command) == 0;
	}
}
