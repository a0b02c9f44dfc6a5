/*
 * Reports internal and removable storage space in a StorageStatus. getStorageInfo reads the data
 * directory's free and total bytes, then finds removable volumes in one of two ways. Releases
 * after Jelly Bean list mounted volume paths through StorageManager methods called by reflection
 * and use the first two paths. Older releases check the external storage directory and its state,
 * the card that ExternalStorageFinder returns, and the hidden mount service. getStats turns StatFs
 * block counts into bytes, and each branch sets state to 0, 1 or 2 according to what it fills in.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.IMountService;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.mobilego.daemon.target.StorageStatus;
import com.cydalin.mobilego.daemon.target.StorageAccess;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageInfo implements StorageAccess {

    private Context mContext;

    public StorageInfo(Context context) {
        this.mContext = context;
    }

    /**
     * True when the file system's size is positive. Both factors are cast to long first, because
     * 4096-byte blocks times 1,000,000 blocks is 4,096,000,000, which would wrap in int
     * arithmetic.
     */
    private boolean getFreeStatus(File directory) {
        boolean successStatus = true;
        StatFs statFs = new StatFs(directory.getPath());
        if ((((long) statFs.getBlockSize()) * ((long) statFs.getBlockCount())) <= 0) {
            successStatus = false;
        }
        return successStatus;
    }

    // Asks the hidden mount service, obtained by reflection, whether the volume is mounted.
    private boolean isMounted(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        Object mountService = null;
        try {
            // From Ice Cream Sandwich the service is read from StorageManager's private
            // mMountService field. Earlier releases read Environment's static mMntSvc field, so
            // field.get takes null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
                Field field = storageManager.getClass().getDeclaredField("mMountService");
                field.setAccessible(true);
                mountService = field.get(storageManager);
            } else {
                Environment.getExternalStorageState();
                Field field = Environment.class.getDeclaredField("mMntSvc");
                field.setAccessible(true);
                mountService = field.get(null);
            }
            // A missing service, or one that is not an IMountService, counts as unmounted.
            // Otherwise the volume counts as mounted only when its state equals MEDIA_MOUNTED.
            if (mountService == null || !(mountService instanceof IMountService)) {
                return false;
            }
            return Environment.MEDIA_MOUNTED.equals(((IMountService) mountService).getVolumeState(file.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * VolumeSpace holds a byte pair here: free is available bytes and total is all the
     * bytes. With 4096-byte blocks and 1000 available, free is 4,096,000. A StatFs failure
     * leaves the initial values in place.
     */
    private VolumeSpace getStats(File file) {
        VolumeSpace stats = new VolumeSpace(this);
        try {
            StatFs fs = new StatFs(file.getPath());
            long blockSize = fs.getBlockSize();
            // blockSize is a long, so each product is computed in long arithmetic and does not
            // wrap.
            stats.free = fs.getAvailableBlocks() * blockSize;
            stats.total = fs.getBlockCount() * blockSize;
        } catch (Exception e) {
        }
        return stats;
    }

    /**
     * Calls getVolumePaths and getVolumeState by reflection and keeps each path whose state is
     * MEDIA_MOUNTED, in the order returned. Any exception stops the scan and returns the paths
     * kept before it, so the list can be empty.
     */
    private List<String> listMountedVolumes() {
        String[] paths = null;
        String state = null;
        List<String> mountedPaths = new ArrayList<String>();
        StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method maGetVolumePaths = storageManager.getClass().getMethod("getVolumePaths", new Class[0]);
            Object[] arrayOfVolumePaths = (Object[]) maGetVolumePaths.invoke(storageManager, new Object[0]);
            if (arrayOfVolumePaths != null) {
                paths = (String[]) arrayOfVolumePaths;
            }
            for (int i = 0; i < paths.length; i++) {
                Method maGetVolumeState = storageManager.getClass().getMethod("getVolumeState", new Class[] {String.class});
                state = (String) maGetVolumeState.invoke(storageManager, paths[i]);
                Log.v("StorageInfoManager", "path[" + i + "]:" + paths[i]);
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    Log.v("StorageInfoManager", "mounted path[" + i + "]" + paths[i]);
                    mountedPaths.add(paths[i]);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mountedPaths;
    }

    /**
     * Fills the internal memory fields first, then the removable fields by a method that depends
     * on the release.
     */
    @Override
    public StorageStatus getStorageInfo() {
        StorageStatus storageinfo = new StorageStatus();
        VolumeSpace dataSpace = getStats(Environment.getDataDirectory());
        storageinfo.memAvailable = dataSpace.free;
        storageinfo.memTotal = dataSpace.total;
        // Releases after Jelly Bean use the reflective volume list. Older ones use the external
        // storage checks in the else branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            List<String> paths = this.listMountedVolumes();
            int size = paths.size();
            // lastIndex above 0 means at least two volumes are mounted.
            int lastIndex = size - 1;
            if (size > 0) {
                String path = paths.get(0);
                if (path != null || path.equalsIgnoreCase("/storage/emulated/legacy")) {
                    // The emulated legacy path is replaced by the external storage directory's
                    // absolute path, but only when that directory exists and the path is not
                    // empty.
                    if (path.equalsIgnoreCase("/storage/emulated/legacy")) {
                        String sdDirectory = null;
                        if (Environment.getExternalStorageDirectory().exists()) {
                            sdDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
                        }
                        if (!TextUtils.isEmpty(sdDirectory)) {
                            path = sdDirectory;
                        }
                    }
                    // The first mounted volume fills the sd fields and sets state 2.
                    File sdDir = new File(path);
                    VolumeSpace tempStat = getStats(sdDir);
                    storageinfo.sdAvailable = tempStat.free;
                    storageinfo.sdTotal = tempStat.total;
                    storageinfo.path = sdDir.getPath();
                    storageinfo.state = 2;
                }
            }
            // Only the second volume is examined here; any later ones are ignored. It fills the sd
            // fields with state 2 if no first path was recorded, and the sdExt fields with state 1
            // otherwise. For "/storage/emulated/0" and "/storage/sdcard1", the first becomes path,
            // the second becomes sdExtPath, and state ends at 1.
            if (lastIndex > 0) {
                String path1 = paths.get(1);
                if (path1 != null || path1.equalsIgnoreCase("/storage/emulated/legacy")) {
                    if (path1.equalsIgnoreCase("/storage/emulated/legacy")) {
                        String externalDirectory = null;
                        if (Environment.getExternalStorageDirectory().exists()) {
                            externalDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
                        }
                        if (!TextUtils.isEmpty(externalDirectory)) {
                            path1 = externalDirectory;
                        }
                    }
                    File sdFound = new File(path1);
                    if (storageinfo.path == null) {
                        VolumeSpace st = this.getStats(sdFound);
                        storageinfo.sdAvailable = st.free;
                        storageinfo.sdTotal = st.total;
                        storageinfo.path = sdFound.getPath();
                        storageinfo.state = 2;
                    } else {
                        VolumeSpace st = this.getStats(sdFound);
                        storageinfo.sdExtAvailable = st.free;
                        storageinfo.sdExtTotal = st.total;
                        storageinfo.sdExtPath = sdFound.getPath();
                        storageinfo.state = 1;
                    }
                }
            }
        } else {
            // state starts at 0. It becomes 1 when the external storage state is MEDIA_MOUNTED,
            // and 2 when it is not but the root is a directory with a positive size.
            storageinfo.state = 0;
            boolean mSdStatus = false;
            File rootFile = Environment.getExternalStorageDirectory();
            String rootStatus = Environment.getExternalStorageState();
            // sdFound may be null, so each later use checks it for null and for existence first.
            File sdFound = (new ExternalStorageFinder()).findExternalSdCard(rootFile);
            boolean isMounted = Environment.MEDIA_MOUNTED.equals(rootStatus);
            if (isMounted) {
                storageinfo.state = 1;
            } else {
                if ((rootFile != null) && rootFile.isDirectory() && this.getFreeStatus(rootFile)) {
                    mSdStatus = true;
                }
                if (mSdStatus) {
                    storageinfo.state = 2;
                }
            }
            if (!mSdStatus && !isMounted) {
                // Shared storage reports zero sizes. Otherwise a found card supplies the path and
                // sizes and sets state 1. With no card, both sizes are -1.
                if (Environment.MEDIA_SHARED.equals(rootStatus)) {
                    storageinfo.sdAvailable = 0;
                    storageinfo.sdTotal = 0;
                } else if ((sdFound != null) && sdFound.exists()) {
                    storageinfo.state = 1;
                    storageinfo.path = sdFound.getPath();
                    VolumeSpace st = getStats(sdFound);
                    storageinfo.sdAvailable = st.free;
                    storageinfo.sdTotal = st.total;
                } else {
                    storageinfo.sdAvailable = -1;
                    storageinfo.sdTotal = -1;
                }
            } else {
                // A usable root fills the sd fields. The found card is added as the sdExt volume
                // only when it exists and the mount service reports it mounted.
                storageinfo.path = rootFile.getAbsolutePath();
                VolumeSpace st = getStats(rootFile);
                storageinfo.sdAvailable = st.free;
                storageinfo.sdTotal = st.total;
                if ((sdFound != null) && sdFound.exists() && (isMounted(sdFound.getPath()))) {
                    st = this.getStats(sdFound);
                    storageinfo.sdExtPath = sdFound.getPath();
                    storageinfo.sdExtAvailable = st.free;
                    storageinfo.sdExtTotal = st.total;
                }
            }
        }
        return storageinfo;
    }
}
