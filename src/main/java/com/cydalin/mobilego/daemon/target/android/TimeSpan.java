package com.cydalin.mobilego.daemon.target.android;

@SuppressWarnings("unused")
class TimeSpan {

	final StorageInfo owner;
	public long startMillis;
	public long endMillis;

	TimeSpan(StorageInfo storageInfo) {
		owner = storageInfo;
	}
}
