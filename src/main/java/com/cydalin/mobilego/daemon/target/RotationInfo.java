package com.cydalin.mobilego.daemon.target;

/**
 * The screen's rotation, one of the Surface.ROTATION_* values.
 */
public class RotationInfo implements DataRecord {
	public int rotation;
}
