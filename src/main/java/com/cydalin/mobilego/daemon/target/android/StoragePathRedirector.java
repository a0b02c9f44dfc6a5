/*
 * Replaces a PathRequest's bucketId with the string "3" when the request points into a camera
 * folder on primary or secondary storage. Both roots are built once, in the constructor, from the
 * external storage directory and the secondary storage that ExternalStorageLocator finds. redirect
 * compares each request against them and caches the last answer.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.os.Build;
import android.os.Environment;

import com.cydalin.mobilego.daemon.target.PathRequest;

import java.io.File;

class StoragePathRedirector {

	private StorageRoot primaryRoot;
	private StorageRoot secondaryRoot;
	/**
	 * One-entry cache keyed only by bucketId. A repeated bucketId reuses the last result even when
	 * altPath differs.
	 */
	private String lastInput = null;
	private String lastOutput = null;
	private final String defaultValue;

	public StoragePathRedirector() {
		init();
		defaultValue = String.valueOf(3);
	}

	private StorageRoot buildRoot(File root) {
		StorageRoot ret = null;

		if (root != null && root.exists()) {
			File dcim = dcimDir(root);
			File camera = cameraDir(dcim);

			ret = new StorageRoot(this);
			// The path is lowercased and given a trailing "/" so that the prefix test matches only
			// paths inside the folder, for example "/x/dcim/a.jpg" but not "/x/dcimold/a.jpg".
			ret.dcimPath = dcim.getPath().toLowerCase();
			if (ret.dcimPath.charAt(ret.dcimPath.length() - 1) != '/') {
				ret.dcimPath += "/";
			}
			// Hashes the lowercased path the same way MediaItemManager builds bucket_id, so it can
			// be compared directly with req.bucketId.
			ret.cameraHash = hashPath(camera);
		}
		return ret;
	}

	private void init() {
		File primaryDir = Environment.getExternalStorageDirectory();
		primaryRoot = buildRoot(primaryDir);
		ExternalStorageLocator esl = new ExternalStorageLocator();
		secondaryRoot = buildRoot(esl.findSecondaryStorage(primaryDir));
	}

	private boolean matchesRoot(PathRequest req, StorageRoot root) {
		if (root != null) {
			if (root.cameraHash.equals(req.bucketId))
				return true;

			if (req.altPath != null) {
				// altPath is lowercased before the compare, matching dcimPath.
				if (req.altPath.toLowerCase().startsWith(root.dcimPath)) {
					return true;
				}
			}
		}
		return false;
	}

	private String hashPath(File file) {
		if (file != null) {
			return String.valueOf(file.getPath().toLowerCase().hashCode());
		}
		return null;
	}

	private File cameraDir(File dcim) {
		File camera = new File(dcim, "Camera");
		// Falls back to the DCIM folder itself when it has no Camera subfolder.
		return camera.exists() ? camera : dcim;
	}

	private File dcimDir(File root) {
		String name = CalendarProviderBase.sdkVersion >= Build.VERSION_CODES.FROYO ? new DcimNameProvider(this).dcimName : "DCIM";
		return new File(root, name);
	}

	public void redirect(PathRequest request) {
		// A request whose bucketId equals the last input takes the last output without checking
		// either root.
		if (request.bucketId.equals(lastInput)) {
			request.bucketId = lastOutput;
			return;
		}

		lastInput = request.bucketId;
		boolean isMatch = matchesRoot(request, primaryRoot);
		if (!isMatch) {
			isMatch = matchesRoot(request, secondaryRoot);
		}

		if (isMatch) {
			request.bucketId = defaultValue;
		}

		lastOutput = request.bucketId;
	}

}
