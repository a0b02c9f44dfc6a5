package com.cydalin.mobilego.daemon.filetransfer;

import com.cydalin.mobilego.daemon.cmd.RootManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The file modes and owners a folder transfer changes, through the shell of RootManager (su on a
 * rooted phone). Each command runs to its end before the next, so finish has nothing left to wait
 * for.
 */
public class RootChecker {
	private static String quote(String path) {
		return "'" + path.replace("'", "'\\''") + "'";
	}

	public static boolean execCommand(String command) {
		return RootManager.runCommand(RootManager.getShell(), command) == 0;
	}

	public static void openMode(String path) {
		execCommand("chmod 777 " + quote(path));
	}

	public static void forceReadable(String path) {
		execCommand("chmod 644 " + quote(path));
	}

	public void delete(String path) {
		execCommand("rm -rf " + quote(path));
	}

	public void chown(String path, String user) {
		execCommand("chown " + user + ":" + user + " " + quote(path));
	}

	public boolean hasBusybox() {
		return execCommand("busybox true");
	}

	public void busyboxChown(String path, String user) {
		execCommand("busybox chown -R " + user + ":" + user + " " + quote(path));
	}

	public void makeReadable(String path) {
		forceReadable(path);
	}

	public void chmod755(String path) {
		chmod(path, "755");
	}

	/**
	 * The path's mode in octal, as chmod takes it back; null when the shell could not tell it.
	 */
	public String getMode(String path) {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { RootManager.getShell(), "-c", "stat -c %a " + quote(path) });
			return new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		} catch (IOException e) {
			return null;
		}
	}

	public void chmod(String path, String mode) {
		execCommand("chmod " + mode + " " + quote(path));
	}

	public void finish() {
	}
}
