/*
 * Gets the display's real pixel size by reflection into widthPixels and heightPixels, and
 * getRealPixels reports whether both calls succeeded.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.view.Display;

class RealDisplaySize {
	final DeviceInfoManager owner;

	int widthPixels;
	int heightPixels;

	RealDisplaySize(DeviceInfoManager deviceInfoManager) {
		this.owner = deviceInfoManager;
	}

	// getRealWidth/getRealHeight are hidden, so they are reached through reflection
	public boolean getRealPixels(Display display) {
		boolean isOk = false;
		try {
			// If this call succeeds and the next one fails, widthPixels keeps the new value while
			// false is returned.
			widthPixels = (Integer) Display.class
					.getMethod("getRealWidth").invoke(display);
			heightPixels = (Integer) Display.class
					.getMethod("getRealHeight").invoke(display);
			isOk = true;
		} catch (Exception exception) {
		}
		return isOk;
	}
}
