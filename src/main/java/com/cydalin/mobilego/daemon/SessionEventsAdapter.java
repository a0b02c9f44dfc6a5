/*
 * Maps Session events onto ConnectionManager. A start broadcasts state 0 with the parsed type and
 * takes the wake lock. An end releases the lock and removes the session.
 */
package com.cydalin.mobilego.daemon;

import android.util.Log;

class SessionEventsAdapter implements SessionEvents {
	final ConnectionManager owner;
	
	SessionEventsAdapter(ConnectionManager owner){
		this.owner = owner;
	}
	
	@Override
	public void onSessionEnd(Session session) {
		Log.d("Con","OnSessonEnd, conection type: " + session.getConnectionType().toString());
		
		owner.setPowerLock(false);
		owner.removeSession(session);
		
	}

	
	@Override
	public void onSessionStart(String type) {
		owner.sendConnectionChange(0, ConnectionType.fromName(type));
		owner.setPowerLock(true);
		
	}

}
