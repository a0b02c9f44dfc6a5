package com.cydalin.mobilego.daemon.target;

/**
 * An FTP server on the phone.
 */
public interface FtpController {
	boolean isReady();

	boolean start(int cmdPort, int dataPort, String password);

	void setConnectionType(boolean usb);

	String getAddress();

	void stop();

	boolean isRunning();
}
