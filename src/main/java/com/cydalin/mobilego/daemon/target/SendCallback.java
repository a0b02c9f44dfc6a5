package com.cydalin.mobilego.daemon.target;

/**
 * Told the broadcast action that will report a message's send result, before it is sent.
 */
public interface SendCallback {
	void onSendAction(String action);
}
