package com.cydalin.mobilego.daemon.target;

/**
 * The storageinfo module's data layer.
 */
public interface StorageAccess {
	StorageStatus getStorageInfo();
}
