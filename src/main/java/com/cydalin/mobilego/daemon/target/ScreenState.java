package com.cydalin.mobilego.daemon.target;

/**
 * The screen broadcast a push comes from: on, off, or unlocked (percent).
 */
public enum ScreenState {
	on, off, percent
}
