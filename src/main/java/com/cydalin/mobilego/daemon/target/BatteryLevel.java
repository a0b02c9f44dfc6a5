package com.cydalin.mobilego.daemon.target;

/**
 * The battery broadcast a push comes from: low, okay again, or a level change.
 */
public enum BatteryLevel {
	low, ok, normal
}
