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

	private String lastResult = "";

	/**
	 * Runs the command in the shell; its error output is kept for getLastResult.
	 */
	public boolean execute(String command) {
		try {
			Process process = new ProcessBuilder(getShell(), "-c", command)
					.redirectOutput(ProcessBuilder.Redirect.to(new java.io.File("/dev/null"))).start();
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = process.getErrorStream().read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			lastResult = out.toString().trim();
			return process.waitFor() == 0;
		} catch (Exception e) {
			lastResult = "";
			return false;
		}
	}

	/**
	 * The error output of the last command execute ran, empty when it wrote none.
	 */
	public String getLastResult() {
		return lastResult;
	}

	/**
	 * Remounts /system read-only or read-write.
	 */
	public boolean remountSystem(boolean readOnly) {
		return execute("mount -o remount," + (readOnly ? "ro" : "rw") + " /system");
	}

	/**
	 * Whether an su binary is on the phone.
	 */
	public static boolean isSuInstalled() {
		return isRootAvailable();
	}

	/**
	 * Runs the command through the phone's su: "true" when su ran it and it exited 0, "false" when
	 * su is missing, refused or the command failed.
	 */
	public String runCommand(String command) {
		if (!isRootAvailable()) {
			return String.valueOf(false);
		}
		try {
			Process su = Runtime.getRuntime().exec(new String[] {findSu(), "-c", command});
			return String.valueOf(su.waitFor() == 0);
		} catch (Exception e) {
			return String.valueOf(false);
		}
	}
}
