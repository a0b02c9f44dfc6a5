package com.cydalin.mobilego;

/**
 * Starts the silent playback again, once the pause after its last completion is over.
 */
class RestartTask implements Runnable {
	final ProtectService service;

	RestartTask(ProtectService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.startPlayback();
	}
}
