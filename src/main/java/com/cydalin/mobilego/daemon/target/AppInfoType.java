package com.cydalin.mobilego.daemon.target;

/**
 * What an installed-app record carries: the foreground app, one app's details, its icon, a list
 * row, or just the package name.
 */
public enum AppInfoType {
	runningapp, single, pic, list, packagename
}
