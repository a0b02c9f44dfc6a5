/*
 * Reads and sets the default ringtone, notification and alarm sounds through RingtoneManager. When
 * setting, each value is resolved to a media row by id or by file path. A found row is flagged for
 * the sound type if needed and made the default. Otherwise the file is inserted as a new media row
 * and that row's uri is made the default.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

import com.cydalin.mobilego.daemon.target.RingtoneSet;
import com.cydalin.mobilego.daemon.target.RingtoneSource;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class RingtoneStore implements RingtoneSource {
   private Context context;

   public RingtoneStore(Context context) {
      this.context = context;
   }

   /**
    * Looks up one music row by id in external media. It returns a reference only when the row's
    * file exists on disk, and it carries the value of the given flag column, such as is_ringtone.
    */
   private RingtoneRef findById(ContentResolver resolver, long id, String column) {
      String selection = "_id=" + id + " and " + "is_music=1";
      String[] projection = new String[]{"_data", column};
      RingtoneRef match = null;
      Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
      if(cursor != null) {
         if(cursor.moveToFirst()) {
            String path = cursor.getString(0);
            if((new File(path)).exists()) {
               match = new RingtoneRef(this);
               match.mediaId = id;
               match.ringtoneFlag = cursor.getInt(1);
            }
         }

         cursor.close();
      }

      return match;
   }

   /**
    * Scans every music row and takes the first whose path matches case-insensitively and whose
    * file exists. It returns null when none does.
    */
   private RingtoneRef findByPath(ContentResolver resolver, String path, String column) {
      String[] projection = new String[]{"_data", column, "_id"};
      RingtoneRef match = null;
      Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, projection, "is_music=1", null, null);
      if(cursor != null) {
         if(cursor.moveToFirst()) {
            do {
               String data = cursor.getString(0);
               if(path.equalsIgnoreCase(data) && (new File(data)).exists()) {
                  match = new RingtoneRef(this);
                  match.mediaId = cursor.getInt(2);
                  match.ringtoneFlag = cursor.getInt(1);
                  break;
               }
            } while(cursor.moveToNext());
         }

         cursor.close();
      }

      return match;
   }

   /**
    * Registers a file as a media row marked usable for all sound types, then makes it the default
    * for the given type. Any exception during the query, delete or insert is printed and leaves
    * inserted null, so no default is changed.
    */
   public static void setRingtone(Context context, int type, String path, String title) {
      File file = new File(path);
      ContentValues values = new ContentValues();
      values.put("_data", file.getAbsolutePath());
      values.put("title", title);
      values.put("mime_type", "audio/mp3");
      values.put("is_ringtone", Boolean.valueOf(true));
      values.put("is_notification", Boolean.valueOf(true));
      values.put("is_alarm", Boolean.valueOf(true));
      values.put("is_music", Boolean.valueOf(true));
      // The content uri is chosen from the file's path, so the row goes to internal or external
      // media accordingly.
      Uri contentUri = Media.getContentUriForPath(file.getAbsolutePath());
      Uri inserted = null;

      try {
         Cursor cursor = context.getContentResolver().query(contentUri, null, "_data=?", new String[]{path}, null);
         if(cursor.moveToFirst()) {
            cursor.getString(cursor.getColumnIndex("_id"));
         }

         // Replace any existing entry for this file before inserting it again
         ContentResolver resolver = context.getContentResolver();
         resolver.delete(contentUri, "_data=?", new String[]{file.getAbsolutePath()});
         inserted = context.getContentResolver().insert(contentUri, values);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Only the type passed in is set as default, even though the row is flagged for all three.
      if(inserted != null) {
         if(type == RingtoneManager.TYPE_NOTIFICATION) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, inserted);
         }

         if(type == RingtoneManager.TYPE_RINGTONE) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, inserted);
         }

         if(type == RingtoneManager.TYPE_ALARM) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, inserted);
         }
      }

   }

   /**
    * A null or empty value leaves that sound unchanged. For example, "42" is tried as a media id,
    * while "/sdcard/a.mp3" throws NumberFormatException and is looked up by path.
    */
   private void applyRingtone(String value, String column, int type) throws IOException {
      if(value != null && value.length() != 0) {
         ContentResolver resolver = this.context.getContentResolver();

         RingtoneRef match;
         Uri uri;
         // The value is either a media id or a file path
         try {
            match = this.findById(resolver, Long.valueOf(value).longValue(), column);
         } catch (NumberFormatException e) {
            match = this.findByPath(resolver, value, column);
         }

         if(match != null) {
            uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, match.mediaId);
            // A row whose flag column is 0 is first marked true. If no row is updated, an
            // IOException is thrown and the default is not set.
            if(match.ringtoneFlag == 0) {
               ContentValues values = new ContentValues();
               values.put(column, Boolean.valueOf(true));
               if(resolver.update(uri, values, null, null) <= 0) {
                  throw new IOException("no media update");
               }
            }

            RingtoneManager.setActualDefaultRingtoneUri(this.context, type, uri);
         } else {
            File file = new File(value);
            setRingtone(this.context, type, value, file.getName());
         }
      }
   }

   @Override
   public RingtoneSet getRingtones() {
      RingtoneSet ringtones = new RingtoneSet();
      // A sound set to none has no uri: it stays null, and the reply leaves it out.
      ringtones.ringtone = Objects.toString(RingtoneManager.getActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_RINGTONE), null);
      ringtones.notification = Objects.toString(RingtoneManager.getActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_NOTIFICATION), null);
      ringtones.alarm = Objects.toString(RingtoneManager.getActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_ALARM), null);
      return ringtones;
   }

   @Override
   public boolean setRingtones(RingtoneSet ringtones) throws IOException {
      this.applyRingtone(ringtones.ringtone, "is_ringtone", RingtoneManager.TYPE_RINGTONE);
      this.applyRingtone(ringtones.notification, "is_notification", RingtoneManager.TYPE_NOTIFICATION);
      this.applyRingtone(ringtones.alarm, "is_alarm", RingtoneManager.TYPE_ALARM);
      return true;
   }
}
