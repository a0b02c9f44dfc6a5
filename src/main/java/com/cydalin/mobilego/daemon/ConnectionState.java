/*
 * Holds process-wide static state: the current connection type, which stays unknown until
 * CommandHandler sets it, and a ControlHandler reference that callers store and read back.
 */
package com.cydalin.mobilego.daemon;

public class ConnectionState {

	private static ConnectionType connectionType;
	private static ControlHandler handler;
	
	static{
		 connectionType = ConnectionType.unknown;
	}
	
	public static void setHandler(ControlHandler handler) {
		ConnectionState.handler = handler;
	}
	
	public static void setConnectionType(ConnectionType type) {
		connectionType = type;
	}
	
	public static boolean isUsb()
	{
		return connectionType==ConnectionType.USB;
	}
	
	public static ControlHandler getHandler(){
		return handler;
	}
}
