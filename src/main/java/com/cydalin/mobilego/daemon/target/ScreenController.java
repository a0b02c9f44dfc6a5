package com.cydalin.mobilego.daemon.target;

/**
 * The screen while the desktop mirrors it: kept on, and its brightness changed.
 */
public interface ScreenController {
	void setScreenWakeLock(boolean lockIt);

	void setBrightnessBoost(boolean boost);
}
