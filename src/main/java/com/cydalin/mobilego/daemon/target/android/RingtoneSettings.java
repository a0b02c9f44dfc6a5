/*
 * Reads and sets the default ringtone, notification and alarm sounds. getDefaults reports each
 * current default as a URI string. setDefaults hands each value to setDefault, which finds a music
 * row by id or by path, sets that row's matching flag column if it is 0, and makes the row's
 * content URI the default. The sounds are set one after another, so an IOException leaves the
 * earlier ones changed and the later ones untouched.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.cydalin.mobilego.daemon.target.RingtoneAccess;
import com.cydalin.mobilego.daemon.target.RingtoneDefaults;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class RingtoneSettings implements RingtoneAccess {

    private Context context;

    public RingtoneSettings(Context context){
        this.context = context;
    }

    /**
     * Returns a ref only when a music row with this id exists and its file is on disk, otherwise
     * null. Column 1 is the flag column passed in, so ref.ringtoneFlag holds that flag's current
     * value. For id 42 the selection is "_id=42 and is_music=1".
     */
    private RingtoneRef findById(ContentResolver contentResolver, long id, String ringtoneFlag){
        RingtoneRef ref = null;
        String where = "_id=" + id + " and is_music=1";
        String[] cols = new String[] {
                MediaStore.Audio.Media.DATA, ringtoneFlag
        };
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where, null, null);
        if(cursor != null){
            if(cursor.moveToFirst()){
                String strPath = cursor.getString(0);
                if(new File(strPath).exists()){
                    ref = new RingtoneRef(this);
                    ref.mediaId = id;
                    ref.ringtoneFlag = cursor.getInt(1);
                }
            }
            cursor.close();
        }
        return ref;
    }

    /**
     * Scans every music row and takes the first whose path equals strPath, ignoring case, and
     * whose file exists. Returns null with no match or no cursor.
     */
    private RingtoneRef findByPath(ContentResolver contentResolver, String strPath, String ringtoneFlag){
        RingtoneRef ref = null;
        String[] cols = new String[] {
                MediaStore.Audio.Media.DATA, ringtoneFlag, MediaStore.Audio.Media._ID
        };
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, "is_music=1", null, null);
        if(cursor != null){
            if(cursor.moveToFirst()){
                do{
                    String strDataPath = cursor.getString(0);
                    if((strPath.equalsIgnoreCase(strDataPath)) && (new File(strDataPath).exists())){
                        ref = new RingtoneRef(this);
                        ref.mediaId = cursor.getInt(2);
                        ref.ringtoneFlag = cursor.getInt(1);
                        break;
                    }
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return ref;
    }

    private void setDefault(String ringtonePath, String ringtoneFlag, int type) throws IOException{
        // A null or empty value leaves that sound's default as it is.
        if ((ringtonePath == null) || (ringtonePath.length() == 0)){
            return;
        }else{
            ContentResolver contentResolver = context.getContentResolver();
            RingtoneRef ref = null;
            try {
                // A value that parses as a long, such as "42", is looked up as a media id.
                // Anything else, such as "/sdcard/a.mp3" or "42a", makes Long.valueOf throw and is
                // looked up as a path.
                ref = findById(contentResolver, Long.valueOf(ringtonePath).longValue(), ringtoneFlag);
            }catch( NumberFormatException e){
               ref = findByPath(contentResolver, ringtonePath, ringtoneFlag);
            }
            if(ref == null){
                throw new IOException("never media");
            }else{
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ref.mediaId);
                // The flag column is written only when the row's flag is 0, so a row that is
                // already flagged skips the update.
                if(ref.ringtoneFlag == 0){
                    ContentValues values = new ContentValues();
                    values.put(ringtoneFlag, Boolean.valueOf(true));
                    if(contentResolver.update(uri, values, null, null) <= 0){
                        throw new IOException("no media update");
                    }
                }
                // For id 42 the default becomes the external audio media URI with /42 appended.
                RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
            }
        }

    }

    @Override
    public RingtoneDefaults getDefaults() {
        RingtoneDefaults defaults = new RingtoneDefaults();
        // A sound set to none has no uri, and stays null.
        defaults.ringtone = Objects.toString(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE), null);
        defaults.notification = Objects.toString(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION), null);
        defaults.alarm = Objects.toString(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM), null);
        return defaults;
    }

    @Override
    public boolean setDefaults(RingtoneDefaults defaults) throws IOException {
        // Sounds are set in this order. Any IOException stops the rest; otherwise the result is
        // true.
        setDefault(defaults.ringtone, MediaStore.Audio.Media.IS_RINGTONE, RingtoneManager.TYPE_RINGTONE);
        setDefault(defaults.notification, MediaStore.Audio.Media.IS_NOTIFICATION, RingtoneManager.TYPE_NOTIFICATION);
        setDefault(defaults.alarm, MediaStore.Audio.Media.IS_ALARM, RingtoneManager.TYPE_ALARM);
        return true;
    }

}
