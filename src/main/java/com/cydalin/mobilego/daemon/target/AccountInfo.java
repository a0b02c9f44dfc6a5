package com.cydalin.mobilego.daemon.target;

/**
 * The sync account columns a stored row carries.
 */
public class AccountInfo extends ChangeBase {
	public String accountName;
	public String accountType;
	public String sourceId;
	public String version;
	public String dirty;
}
