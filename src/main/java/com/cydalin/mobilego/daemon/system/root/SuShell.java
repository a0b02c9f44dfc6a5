package com.cydalin.mobilego.daemon.system.root;

import com.cydalin.mobilego.daemon.cmd.RootManager;

/**
 * The su binary of a rooted phone: where it is, whether it lets this app in, and the prompt that
 * asks the user to.
 */
public class SuShell {
	public static String findSuPath() {
		return RootManager.findSu();
	}

	public static boolean isSuGranted() {
		String su = findSuPath();
		return su.length() > 0 && RootManager.runCommand(su, "id") == 0;
	}

	/**
	 * Runs a harmless command through su, which makes the su manager ask the user.
	 */
	public static void askForSuPermission() {
		if (findSuPath().length() > 0) {
			isSuGranted();
		}
	}
}
