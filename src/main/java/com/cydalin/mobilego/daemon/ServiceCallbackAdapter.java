/*
 * Routes binder callbacks to a BaseConnectionService. stop closes connections, then stops the
 * service, and always returns 0. The two queries pass straight through.
 */
package com.cydalin.mobilego.daemon;

class ServiceCallbackAdapter implements ServiceCallbacks {
	final  BaseConnectionService owner;
	
	ServiceCallbackAdapter(BaseConnectionService owner){
		this.owner = owner;
	}
	
	
	@Override
	public int stop() {
		owner.stopConnection();
		owner.stopService();
		return 0;
	}

	@Override
	public ConnectionType getConnectionType() {
		return owner.getConnectionType();
	}

	@Override
	public boolean isConnected() {
		return owner.isConnectedNow();
	}

}
