package com.cydalin.mobilego.daemon.cmd.target;

/**
 * The module namespaces: each is the ns of a query or response, and the element name that picks
 * its handler.
 */
public enum CommandType {
	account, alarmclock, audio, battery, blocked, bookmark, calendar, call, calllog, contact,
	contactgroup, daemon, daemonroot, datamember, deviceinfo, event, file, filestream, ftp, image,
	installedappinfo, mediascanner, mirror, mobilegoime, mobilegoime_usestatus, notify, packageadd,
	packageremove, pcinfo, playlist, screen, session, sms, soundsetting, storageinfo, thread, video,
	wallpaper;

	/**
	 * An unknown name gives null.
	 */
	public static CommandType parse(String name) {
		for (CommandType type : values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return null;
	}
}
