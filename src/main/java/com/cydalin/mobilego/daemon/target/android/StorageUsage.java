package com.cydalin.mobilego.daemon.target.android;

/**
 * Free and total bytes of one volume.
 */
class StorageUsage {
	final StorageInfoProvider owner;
	long free;
	long total;

	StorageUsage(StorageInfoProvider owner) {
		this.owner = owner;
	}
}
