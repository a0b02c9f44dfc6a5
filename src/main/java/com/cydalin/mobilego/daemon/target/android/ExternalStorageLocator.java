/*
 * Picks a storage directory other than a given primary one, first from storage-related environment
 * variables and then from a fixed list of mount points that exist on disk. The first acceptable
 * environment entry wins. The mount points are tried only when no entry qualifies, and null comes
 * back when nothing is found.
 */
package com.cydalin.mobilego.daemon.target.android;

import java.io.File;
import java.util.Map;

public class ExternalStorageLocator {
   private final String externalStorage;
   private final String externalStorageKey;
   private final String internalStorage;
   private final String prefixExternal;
   private final String prefixSecondary;
   private final String suffixStorage;

   public ExternalStorageLocator() {
      this.prefixExternal = "EXTERNAL_";
      this.suffixStorage = "_STORAGE";
      this.prefixSecondary = "SECONDARY_";
      this.internalStorage = "INTERNAL_STORAGE";
      this.externalStorage = "EXTERNAL_STORAGE";
      this.externalStorageKey = "EXTERNAL_STORAGE";
   }

   // Finds a storage directory other than the given one from the environment, then from known mount points
   public File locate(File primary) {
      Map<String, String> env = System.getenv();
      File found = null;
      if(env != null) {
         for(Map.Entry<String, String> entry : env.entrySet()) {
            String key = entry.getKey();
            if(key == null) {
               continue;
            }

            String name = key.toUpperCase();
            // An entry is kept when its upper-cased key is EXTERNAL_STORAGE or INTERNAL_STORAGE,
            // starts with EXTERNAL_ or SECONDARY_ and ends with _STORAGE, or starts with
            // EXTERNAL_STORAGE. So SECONDARY_STORAGE passes and PATH is skipped.
            if(!"EXTERNAL_STORAGE".equals(name) && !"INTERNAL_STORAGE".equals(name) && (!name.startsWith("EXTERNAL_") && !name.startsWith("SECONDARY_") || !name.endsWith("_STORAGE")) && !name.startsWith("EXTERNAL_STORAGE")) {
               continue;
            }

            String value = entry.getValue();
            // Only the part before the first colon is used, so a value of /a:/b yields /a.
            int colon = value.indexOf(":");
            if(colon != -1) {
               value = value.substring(0, colon);
            }

            if(value.equalsIgnoreCase("/storage/usb")) {
               continue;
            }

            File candidate = new File(value);
            // File.equals compares path names, so an entry naming the primary directory is passed
            // over and the scan goes on. With a null primary, the first kept entry is taken.
            if(!candidate.equals(primary)) {
               found = candidate;
               break;
            }
         }

         // The fallback mount points are checked in this order, each only while nothing has been
         // found and only if it exists.
         if(found == null) {
            File candidate = new File("/mnt/sdcard2");
            if(candidate.exists()) {
               found = candidate;
            }
         }

         if(found == null) {
            File candidate = new File("/mnt/sdcard/external_sd");
            if(candidate.exists()) {
               found = candidate;
            }
         }

         if(found == null) {
            File candidate = new File("/storage/ext_sd");
            if(candidate.exists()) {
               return candidate;
            }
         }

         return found;
      }

      return found;
   }
}
