package com.cydalin.mobilego.daemon.target.android;

import java.io.File;

class StorageVolumeInfo
{
	final EmotionPlaylistMembers owner;

	public StorageVolumeInfo(EmotionPlaylistMembers context, File volume) {
		this.owner = context;
		// Lower-cased to match the lower-cased paths compared in bindValues.
		this.volumePath = volume.getPath().toLowerCase();
		this.volumeId = Integer.toHexString(getFatVolumeId(volume.getPath()));
	}

	/**
	 * The platform's hidden FileUtils.getFatVolumeId, called by reflection; -1 where the platform
	 * has none, as it answers for a path that is not on a FAT volume.
	 */
	static int getFatVolumeId(String path) {
		try {
			return (Integer) Class.forName("android.os.FileUtils").getMethod("getFatVolumeId", String.class).invoke(null, path);
		} catch (Exception e) {
			return -1;
		}
	}

	public String volumePath;
	public String volumeId;
}
