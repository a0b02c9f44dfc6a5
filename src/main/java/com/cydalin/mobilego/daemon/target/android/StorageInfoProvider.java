/*
 * Reports free and total space for the data directory and for up to two storage volumes, as byte
 * counts computed with StatFs. Up to API 16 it works from the external storage directory and its
 * state, with a second directory found by ExternalStorageLocator. On later versions it asks
 * StorageManager, through reflection, for volume paths and keeps those in the mounted state. The
 * first one becomes primary and the second becomes secondary. The type field gets 0, 1 or 2
 * depending on which branch filled the storage details.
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

import com.cydalin.mobilego.daemon.target.StorageInfo;
import com.cydalin.mobilego.daemon.target.StorageInfoSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class StorageInfoProvider implements StorageInfoSource {
   private Context context;

   public StorageInfoProvider(Context context) {
      this.context = context;
   }

   /**
    * True when block count times block size is above zero. The product is computed as a long
    * because the block size is a long.
    */
   private boolean hasCapacity(File file) {
      StatFs stat = new StatFs(file.getPath());
      long blockSize = stat.getBlockSize();
      return stat.getBlockCount() * blockSize > 0L;
   }

   /**
    * A path that does not exist is never reported as mounted. Any reflection or service failure is
    * printed and gives false.
    */
   private boolean isMounted(String path) {
      File file = new File(path);
      if(!file.exists()) {
         return false;
      }

      try {
         // The mount service is read through reflection; its field differs by API level
         Object mountService;
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            StorageManager storageManager = (StorageManager)this.context.getSystemService("storage");
            Field field = storageManager.getClass().getDeclaredField("mMountService");
            field.setAccessible(true);
            mountService = field.get(storageManager);
         } else {
            Environment.getExternalStorageState();
            Field field = Environment.class.getDeclaredField("mMntSvc");
            field.setAccessible(true);
            mountService = field.get(null);
         }

         if(mountService != null && mountService instanceof IMountService) {
            String absolutePath = file.getAbsolutePath();
            return "mounted".equals(((IMountService)mountService).getVolumeState(absolutePath));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return false;
   }

   /**
    * Sizes are products of block counts and block size, computed as longs. If StatFs fails, the
    * usage is returned as StorageUsage constructed it.
    */
   private StorageUsage statFile(File file) {
      StorageUsage usage = new StorageUsage(this);

      try {
         StatFs stat = new StatFs(file.getPath());
         long blockSize = stat.getBlockSize();
         int availableBlocks = stat.getAvailableBlocks();
         int blockCount = stat.getBlockCount();
         usage.free = availableBlocks * blockSize;
         usage.total = blockCount * blockSize;
      } catch (Exception e) {
         ;
      }

      return usage;
   }

   /**
    * Calls getVolumePaths and getVolumeState by reflection and keeps paths whose state is mounted,
    * in the order given. A failure partway returns the paths collected so far.
    */
   private List listMountedVolumes() {
      ArrayList mounted = new ArrayList();
      StorageManager storageManager = (StorageManager)this.context.getSystemService("storage");

      try {
         String[] paths = (String[])storageManager.getClass().getMethod("getVolumePaths", (Class[])null)
               .invoke(storageManager, (Object[])null);

         for(int index = 0; index < paths.length; ++index) {
            String state = (String)storageManager.getClass().getMethod("getVolumeState", String.class)
                  .invoke(storageManager, paths[index]);
            Log.v("StorageInfoManager", "path[" + index + "]:" + paths[index]);
            if(state.equals("mounted")) {
               Log.v("StorageInfoManager", "mounted path[" + index + "]" + paths[index]);
               mounted.add(paths[index]);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return mounted;
   }

   @Override
   public StorageInfo getStorageInfo() {
      StorageInfo info = new StorageInfo();
      File dir = Environment.getDataDirectory();
      StorageUsage usage = this.statFile(dir);
      info.dataFree = usage.free;
      info.dataTotal = usage.total;
      // Up to API 16, type becomes 1 when the external state is mounted, or 2 when it is not
      // mounted but the directory exists with capacity.
      if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
         info.type = 0;
         dir = Environment.getExternalStorageDirectory();
         String state = Environment.getExternalStorageState();
         File secondary = (new ExternalStorageLocator()).locate(dir);
         boolean usable = false;
         boolean mounted = "mounted".equals(state);
         if(mounted) {
            info.type = 1;
         } else {
            if(dir != null && dir.isDirectory() && this.hasCapacity(dir)) {
               usable = true;
            } else {
               usable = false;
            }

            if(usable) {
               info.type = 2;
            }
         }

         // When external storage is neither mounted nor usable, a shared state gives 0 and 0. An
         // existing located directory is reported as primary with type 1. Anything else gives -1
         // and -1.
         if(!usable && !mounted) {
            if("shared".equals(state)) {
               info.primaryFree = 0L;
               info.primaryTotal = 0L;
            } else if(secondary != null && secondary.exists()) {
               info.type = 1;
               info.primaryPath = secondary.getPath();
               usage = this.statFile(secondary);
               info.primaryFree = usage.free;
               info.primaryTotal = usage.total;
            } else {
               info.primaryFree = -1L;
               info.primaryTotal = -1L;
            }
         } else {
            info.primaryPath = dir.getAbsolutePath();
            usage = this.statFile(dir);
            info.primaryFree = usage.free;
            info.primaryTotal = usage.total;
            // The located directory is added as secondary only if it exists and the mount service
            // reports it mounted.
            if(secondary != null && secondary.exists() && this.isMounted(secondary.getPath())) {
               usage = this.statFile(secondary);
               info.secondaryPath = secondary.getPath();
               info.secondaryFree = usage.free;
               info.secondaryTotal = usage.total;
            }
         }
      } else {
         // With two mounted volumes, lastIndex is 1, so the first becomes primary with type 2 and
         // the second secondary with type 1. Volumes beyond the second are ignored.
         List volumes = this.listMountedVolumes();
         int lastIndex = volumes.size();
         --lastIndex;
         String path = "";
         String externalPath = "";
         if(volumes.size() > 0) {
            path = (String)volumes.get(0);
            if(path == null && !path.equalsIgnoreCase("/storage/emulated/legacy")) {
               return info;
            }

            // The legacy emulated path is replaced by the external storage directory
            if(path.equalsIgnoreCase("/storage/emulated/legacy")) {
               if(Environment.getExternalStorageDirectory().exists()) {
                  externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
               }

               if(!TextUtils.isEmpty(externalPath)) {
                  path = externalPath;
               }
            }

            dir = new File(path);
            usage = this.statFile(dir);
            info.primaryFree = usage.free;
            info.primaryTotal = usage.total;
            info.primaryPath = dir.getPath();
            info.type = 2;
         }

         if(lastIndex > 0) {
            path = (String)volumes.get(1);
            if(path == null && !path.equalsIgnoreCase("/storage/emulated/legacy")) {
               return info;
            }

            String legacyPath = null;
            if(path.equalsIgnoreCase("/storage/emulated/legacy")) {
               if(Environment.getExternalStorageDirectory().exists()) {
                  legacyPath = Environment.getExternalStorageDirectory().getAbsolutePath();
               }

               if(!TextUtils.isEmpty(legacyPath)) {
                  path = legacyPath;
               }
            }

            dir = new File(path);
            if(info.primaryPath == null) {
               usage = this.statFile(dir);
               info.primaryFree = usage.free;
               info.primaryTotal = usage.total;
               info.primaryPath = dir.getPath();
               info.type = 2;
            } else {
               // The second volume is reported as secondary, and the type changes from 2 to 1.
               usage = this.statFile(dir);
               info.secondaryFree = usage.free;
               info.secondaryTotal = usage.total;
               info.secondaryPath = dir.getPath();
               info.type = 1;
            }
         }
      }

      return info;
   }
}
