package com.cydalin.mobilego.daemon.target;

/**
 * The FTP server's ports and password (request), or whether it runs (reply).
 */
public class FtpTarget implements DataRecord {
	public String cmdPort;
	public String dataPort;
	public String password;
	public String running;
}
