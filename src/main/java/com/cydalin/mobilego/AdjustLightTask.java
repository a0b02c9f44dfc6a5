package com.cydalin.mobilego;

/**
 * Closes the AdjustLightActivity once its window has set the brightness.
 */
class AdjustLightTask implements Runnable {
	final AdjustLightActivity activity;

	AdjustLightTask(AdjustLightActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
