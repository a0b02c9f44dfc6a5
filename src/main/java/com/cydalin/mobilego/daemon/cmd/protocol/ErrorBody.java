package com.cydalin.mobilego.daemon.cmd.protocol;

/**
 * The body of an error reply: a code and a message.
 */
public class ErrorBody extends Command {
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
