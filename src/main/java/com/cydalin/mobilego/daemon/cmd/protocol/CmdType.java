package com.cydalin.mobilego.daemon.cmd.protocol;

/**
 * The type attribute of an iq or msg.
 */
public enum CmdType {
	get, set, notify, chat, response, error;

	static CmdType parse(String name) {
		for (CmdType type : values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return null;
	}
}
