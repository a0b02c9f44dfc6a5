package com.cydalin.mobilego.daemon.cmd.protocol;

/**
 * The {@code <action>} of a request.
 */
public enum CmdAction {
	add, adjust_screen_brightness, app2sd, appjump, bind, bindmms, bootapp, browser, browserhistory,
	cacheapp, cancelselect, clearappdata, copy, create, del, dial, dir, exist, getcurime,
	getselecttext, hangup, initmms, insertmmspart, isrunning, kill, killprocess, length, maclength,
	md5, mmspart, move, process, prop, read, receivefile, receivefiledone, remove, rename, revert,
	root, runningapp, screen, screenshot, search, searchprop, selectall, sendentrykey,
	set_screen_always_light, smsapp, stopwipedata, sync, terminate, thumbnail, unbind, unbindmms,
	update, updateid, wipedata, write;

	static CmdAction parse(String name) {
		for (CmdAction action : values()) {
			if (action.name().equals(name)) {
				return action;
			}
		}
		return null;
	}
}
