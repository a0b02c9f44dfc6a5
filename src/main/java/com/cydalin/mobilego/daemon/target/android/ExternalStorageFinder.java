/*
 * Picks a secondary storage directory, looking first at environment variables whose names look
 * like storage entries and skipping a USB path and the main card. If none fits, it tries three
 * fixed mount paths in turn and uses the first that exists. It returns null when nothing is found.
 */
package com.cydalin.mobilego.daemon.target.android;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class ExternalStorageFinder {
	private final String externalPrefix = "EXTERNAL_";
	private final String storageSuffix = "_STORAGE";
	private final String secondaryPrefix = "SECONDARY_";
	private final String internalStorage = "INTERNAL_STORAGE";
	private final String externalStorage = "EXTERNAL_STORAGE";
	private final String externalStorageAlt = "EXTERNAL_STORAGE";
	
	public File findExternalSdCard(File mainSdCardDir) {
		File externalStorageDir = null;
		Map<String, String> systemEnvVars = System.getenv();
		if(systemEnvVars != null) {
			Iterator<Map.Entry<String, String>> envItems = systemEnvVars.entrySet().iterator();
			while (envItems.hasNext()) {
				Map.Entry<String, String> envItem = envItems.next();
				if(envItem.getKey() == null) {
					continue;
				}
				String envName = envItem.getKey().toUpperCase();
				// Names are upper-cased first, so matching ignores case. The kept names are
				// EXTERNAL_STORAGE, INTERNAL_STORAGE, any name starting with EXTERNAL_STORAGE, and
				// names that start with EXTERNAL_ or SECONDARY_ and end with _STORAGE, such as
				// SECONDARY_STORAGE. A name like PATH is skipped.
				if(!"EXTERNAL_STORAGE".equals(envName) && !"INTERNAL_STORAGE".equals(envName)
						&& (!envName.startsWith(externalPrefix) && !envName.startsWith(secondaryPrefix) 
						|| !envName.endsWith(storageSuffix)) && !envName.startsWith("EXTERNAL_STORAGE")) {
					continue;
				}
				String path = envItem.getValue();
				// Only the first entry of a colon-separated list is used, so "/a:/b" becomes "/a".
				int colonIndex = path.indexOf(":");
				if(colonIndex != -1) {
					path = path.substring(0, colonIndex);
				}
				if(path.equalsIgnoreCase("/storage/usb")) {
					continue;
				} else {
					// A path from the environment is returned without an existence check, and the
					// first match in the map's iteration order wins.
					externalStorageDir = new File(path);
					if(!externalStorageDir.equals(mainSdCardDir)) {
						break;
					}
					// only a directory other than the main one counts
					externalStorageDir = null;
				}
			}
		} else {
			return null;
		}
		// Each fallback runs only if nothing was chosen above and is used only if that directory
		// exists.
		if(externalStorageDir == null) {
			File file = new File("/mnt/sdcard2");
			if(file.exists()) {
				externalStorageDir = file;
			}
		}
		if(externalStorageDir == null) {
			File file = new File("/mnt/sdcard/external_sd");
			if(file.exists()) {
				externalStorageDir = file;
			}
		}
		if(externalStorageDir == null) {
			File file = new File("/storage/ext_sd");
			if(file.exists()) {
				externalStorageDir = file;
			}
		}
		return externalStorageDir;
	}
}
