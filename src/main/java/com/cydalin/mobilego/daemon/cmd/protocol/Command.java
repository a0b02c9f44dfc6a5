package com.cydalin.mobilego.daemon.cmd.protocol;

import com.cydalin.mobilego.daemon.cmd.target.CommandType;

/**
 * The body of a command; its namespace names the module that handles it.
 */
public abstract class Command {
	private CommandType namespace;

	public CommandType getNamespace() {
		return namespace;
	}

	public void setNamespace(CommandType namespace) {
		this.namespace = namespace;
	}

	/**
	 * An unknown namespace gives null, which no handler accepts.
	 */
	public void setNamespace(String namespace) {
		this.namespace = CommandType.parse(namespace);
	}
}
