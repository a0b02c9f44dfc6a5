/*
 * Relays command-channel events for one Session. A disconnect closes the session and reports its
 * end. Commands are forwarded to the session's channel. A product report sets the session's and
 * the global connection type, then begins the session and reports its start.
 */
package com.cydalin.mobilego.daemon;

import com.cydalin.mobilego.daemon.cmd.CmdEventListener;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.log.Logger;

class CommandHandler implements CmdEventListener{
	final Session session;
	
	CommandHandler( Session s){
		this.session = s;
	}

	@Override
	public void onDisconnect() {
		session.close();
		if(session.events!=null){
			session.events.onSessionEnd(session);
		}
	}

	@Override
	public void onCommand(CmdRequest request) {
		session.cmdChannel.sendCommand(request);
	}


	@Override
	public void onProduct(String type, String product) {
		  
		  session.connectionType = ConnectionType.fromName(type);
		  ConnectionState.setConnectionType(session.connectionType);
		  // A negative result stops here, so no start event is sent.
		  if (session.cmdChannel.beginSession() < 0) {
			  Logger.error("MobileGoDaemon::init, startSession() failed. ");
              return;
		  }
		  
		  if(session.events!=null){
			  session.events.onSessionStart(type);

		  }
	}
	
}
