/*
 * Runs as a screenless Activity that brings the daemon up and then closes, and also reports the
 * outcome of a runtime permission request. onCreate turns the screen on with a full wake lock and
 * copies the "LocalServerNumber" and "NetworkPort" extras into static ConnectionManager fields. It
 * then starts DaemonService and ProtectService and finishes at once, so onDestroy releases the
 * wake lock. When a request with code 101 returns, it rechecks every required permission. It
 * either opens a dialog pointing to the system settings or returns result code 10011 with a
 * boolean "REQUESTRESULT" extra.
 */
package com.cydalin.mobilego;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.cydalin.mobilego.connector.R;
import com.cydalin.mobilego.daemon.ConnectionManager;
import com.cydalin.mobilego.daemon.log.Logger;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Starts the daemon service and reports permission request results.
 */
public class AndroidDaemon extends Activity
{


    /**
     * Matched against the code handed to onRequestPermissionsResult; a callback with any other
     * code goes to the superclass unchanged.
     */
    final int requestCode = 101;

    /**
     * Rechecked one by one after each permission callback; any entry still denied keeps
     * "REQUESTRESULT" from being true.
     */
    private String[] requiredPermissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.WRITE_CALENDAR", "android.permission.READ_SMS",
            "android.permission.WRITE_CONTACTS", "android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE"};

    private String tag = AndroidDaemon.class.getSimpleName();
    Queue<String> pendingPermissions = new LinkedList<String>();

     /**
      * The same code is passed to setResult on success and on failure, so the caller must read the
      * "REQUESTRESULT" extra to tell them apart.
      */
     final int resultCode = 10011;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getDefaultSmsPackage(Context context) {
        // Resolves whichever activity handles the "vnd.android-dir/mms-sms" type for ACTION_MAIN
        // with the default category.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("vnd.android-dir/mms-sms");
        ComponentName defaultApplication = intent.resolveActivity(context.getPackageManager());
        if (null != defaultApplication) {
            return defaultApplication.getPackageName();
        }
        // Nothing on the device handles that type.
        return null;
    }

    /**
     * True only when the permission is currently PERMISSION_GRANTED for this activity.
     */
    boolean hasPermission(String perm){
         if (ContextCompat.checkSelfPermission(this, perm ) == PackageManager.PERMISSION_GRANTED)
             return true;
         return false;
    }

    /**
     * Permission request callback
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if( requestCode == this.requestCode) {
            // Uses the live grant state rather than grantResults, so permissions granted in an
            // earlier round also count as granted.
            for(String perm : requiredPermissions) {
                if (!hasPermission(perm)) {
                    pendingPermissions.offer(perm);
                }
            }
            // Only the head of the queue is examined; one denied permission is enough to decide
            // the outcome.
            if ( pendingPermissions.size() > 0) {
                String perm = pendingPermissions.poll();
                // Before Android M there is no runtime rationale check, so the result is false. On
                // M or later, shouldShowRequestPermissionRationale returning false (for example
                // after the user chose not to be asked again) leads to the settings dialog
                // instead, and the activity stays open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !shouldShowRequestPermissionRationale(perm)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    builder.setTitle("Permissions Settings");
                    // Not cancelable, so the Settings button handled by SettingsButtonListener is
                    // the only way out of the dialog.
                    builder.setMessage("Click SETTINGS to Manually allow all permissions!").setCancelable(
                            false).setPositiveButton("Settings", new SettingsButtonListener(this));
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("REQUESTRESULT", false);
                    setResult(resultCode, intent);
                    finish();
                }
            } else {
                //allow all permission
                Intent intent = new Intent();
                // Reached only when no required permission is still denied.
                intent.putExtra("REQUESTRESULT", true);
                setResult(resultCode, intent);
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * keeps the screen on while the service is started
     */
    PowerManager.WakeLock wakeLock;

    @SuppressLint("InvalidWakeLockTag")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        Logger.info("AndroidDaemon:MobileGo start service");

        getDefaultSmsPackage(this);

        try
        {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken. Any failure is
            // printed and startup continues with wakeLock left null.
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "screen on");
            wakeLock.acquire();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            Intent intent = getIntent();
            // Both values default to -1 when the extra is absent; an exception here leaves the
            // static fields as they were.
            ConnectionManager.localServerNumber = intent.getIntExtra("LocalServerNumber", -1);
            ConnectionManager.portOverride = intent.getIntExtra("NetworkPort", -1);
        }
        catch (Exception e)
        {
        }
        // This activity has no screen of its own. It only starts the services and closes.
        Intent intent = new Intent(this, DaemonService.class);
        startService(intent);
        startService(new Intent(this, ProtectService.class));
        // Finishing right after starting the services lets onDestroy run and release the wake
        // lock.
        finish();
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Null when creating or acquiring the lock failed in onCreate.
        if (wakeLock != null)
            wakeLock.release();
    }

}
