package com.cydalin.mobilego.daemon.target.android;

import android.os.FileUtils;

import java.io.File;

class StorageVolumeInfo
{
	final EmotionPlaylistMemberAccess owner;

	public StorageVolumeInfo(EmotionPlaylistMemberAccess context, File volume) {
		this.owner = context;
		// Lower-cased to match the lower-cased paths compared in bindValues.
		this.volumePath = volume.getPath().toLowerCase();
		this.volumeId = Integer.toHexString(FileUtils.getFatVolumeId(this.volumePath));
	}

	public String volumePath;
	public String volumeId;
}
