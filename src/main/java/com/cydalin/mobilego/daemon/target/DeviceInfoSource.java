package com.cydalin.mobilego.daemon.target;

/**
 * The deviceinfo module's data layer.
 */
public interface DeviceInfoSource {
	DeviceInfo getDeviceInfo();
}
