package com.cydalin.mobilego.daemon.target;

/**
 * A change that belongs to an account, with the sync columns that come with it.
 */
public class AccountInfo extends ChangeBase {
	public String accountName;
	public String accountType;
	public String sourceId;
	public String version;
	public String dirty;
}
