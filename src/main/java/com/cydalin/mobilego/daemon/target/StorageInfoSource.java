package com.cydalin.mobilego.daemon.target;

/**
 * Reports the phone's storage volumes.
 */
public interface StorageInfoSource {
  StorageInfo getStorageInfo();
}
