package com.cydalin.mobilego.daemon;

/**
 * What a session tells its manager: the handshake was answered, and the session is over.
 */
interface SessionEvents {
	void onSessionStart(String type);

	void onSessionEnd(Session session);
}
