package com.cydalin.mobilego.daemon.cmd.protocol;

/**
 * One command on the session stream: an iq request or reply, or a pushed msg.
 */
public abstract class CmdRequest {
	private String id;
	private CmdType type;
	private Command payload;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public CmdType getType() {
		return type;
	}

	public void setType(CmdType type) {
		this.type = type;
	}

	/**
	 * An unknown type name gives null rather than an exception, so one bad request does not end
	 * the session's stream.
	 */
	public void setType(String type) {
		this.type = CmdType.parse(type);
	}

	public Command getPayload() {
		return payload;
	}

	public void setPayload(Command payload) {
		this.payload = payload;
	}
}
