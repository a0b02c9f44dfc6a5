package com.cydalin.mobilego.daemon.cmd.target;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;

/**
 * Sends a single event whose value is 1.
 */
class RootRunner implements Runnable {
	final DeviceInfoHandler owner;
	final CmdRequest request;

	RootRunner(DeviceInfoHandler owner, CmdRequest request) {
		this.owner = owner;
		this.request = request;
	}

	@Override
	public void run() {
		// always reports success without checking for root
		long success = 1;
		owner.sendValue(request, owner.category(), null, success);
	}
}
