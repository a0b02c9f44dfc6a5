/*
 * Pairs a total and a free count with the StorageInfo it was built for.
 */
package com.cydalin.mobilego.daemon.target.android;

@SuppressWarnings("unused")
class VolumeSpace {

	final StorageInfo owner;
	public long total;
	public long free;

	VolumeSpace(StorageInfo storageInfo) {
		owner = storageInfo;
	}
}
