package com.cydalin.mobilego.daemon.target;

/**
 * The phone's calls: place one to a number, end the current one.
 */
public interface CallService {
	void dialling(String number);

	void endCall();
}
