/*
 * Rewrites a video's bucket id to a fixed value when the video lies in a camera folder on the
 * primary storage or on a second storage looked up at construction. Each storage gets a
 * lower-cased DCIM path prefix and a hash of its camera folder path. An item matches when its
 * bucket id equals that hash or its lower-cased path starts with the prefix. The last input id and
 * its result are cached, so a repeated id reuses the earlier answer.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.os.Build;
import android.os.Environment;

import com.cydalin.mobilego.daemon.target.VideoItem;

import java.io.File;

/**
 * Resolve the bucket id for the camera folder. Two versions of camera folders
 * (primary and secondary) and using hash() to generate id in media provider is
 * used for resolve the final result
 **/
class CameraFolderResolver {

    private FolderInfo primaryFolder;
    private FolderInfo secondaryFolder;
    private final String defaultBucket;
    private String lastInput = null;
    private String lastResult = null;

    public CameraFolderResolver() {
        initFolders();
        defaultBucket = String.valueOf(3);
    }

    /**
     * Returns null when the storage root is null or does not exist, and matchesFolder then skips
     * that storage.
     */
    private FolderInfo createFolderInfo(File sdcard) {
        FolderInfo ret = null;
        if (sdcard != null && sdcard.exists()) {
            File base = dcimFolder(sdcard);
            File camera = cameraSubfolder(base);
            ret = new FolderInfo();
            ret.path = base.getPath().toLowerCase();
            // The trailing slash keeps the prefix test from matching sibling folders, e.g.
            // "/sdcard/dcim/" does not match "/sdcard/dcimold/a.mp4".
            if (ret.path.charAt(ret.path.length() - 1) != '/')
                ret.path += '/';
            // The hash comes from the Camera subfolder if it exists, otherwise from the DCIM
            // folder itself, while the prefix always uses DCIM.
            ret.hash = hashPath(camera);
        }

        return ret;
    }

    private void initFolders() {
        File externalStorage = Environment.getExternalStorageDirectory();

        this.primaryFolder = createFolderInfo(externalStorage);

        File secondStorage = new ExternalStorageFinder()
                .findExternalSdCard(externalStorage);

        this.secondaryFolder = createFolderInfo(secondStorage);
    }

    private boolean matchesFolder(VideoItem meta, FolderInfo folderInfo) {
        return folderInfo != null
                && (folderInfo.hash.equals(meta.bucketId) || meta.path != null
                && meta.path.toLowerCase().startsWith(
                folderInfo.path));

    }

    private String hashPath(File path) {
        // The path is lower-cased before String.hashCode, so differences in letter case do not
        // change the id.
        return path != null ? String.valueOf(path.getPath().toLowerCase()
                .hashCode()) : null;
    }

    private File cameraSubfolder(File basefolder) {
        File camera = new File(basefolder, "Camera");
        return camera.exists() ? camera : basefolder;
    }

    private File dcimFolder(File root) {
        String dir = CalendarProviderBase.sdkVersion >= Build.VERSION_CODES.FROYO ? new StorageDirHolder().directoryName
                : "DCIM";
        return new File(root, dir);
    }

    public void normalizeBucket(VideoItem meta) {
        /** optimize when normalizing same item twice */
        if (meta.bucketId.equals(this.lastInput)) {
            meta.bucketId = lastResult;
            return;
        }

        lastInput = meta.bucketId;

        boolean match = matchesFolder(meta, this.primaryFolder);
        // Secondary storage is checked only when the primary does not match.
        if (!match)
            match = matchesFolder(meta, this.secondaryFolder);

        if (match) {
            meta.bucketId = defaultBucket;
        }

        // The result is cached even when unchanged, so an id that did not match maps to itself on
        // the next call.
        lastResult = meta.bucketId;
    }

    class FolderInfo {
        public String path;
        public String hash;
    }

    class StorageDirHolder {
        String directoryName;

        StorageDirHolder() {
            directoryName = Environment.DIRECTORY_DCIM;
        }
    }
}
