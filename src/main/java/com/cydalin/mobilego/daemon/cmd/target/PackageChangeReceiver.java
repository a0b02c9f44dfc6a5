package com.cydalin.mobilego.daemon.cmd.target;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalin.mobilego.daemon.target.InstalledApp;

/**
 * Turns package add and remove broadcasts into packageadd and packageremove events on the owner's
 * session.
 */
class PackageChangeReceiver extends BroadcastReceiver {
    final InstalledAppInfoCmd owner;

    PackageChangeReceiver(InstalledAppInfoCmd owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getDataString();
        if (packageName == null) {
            return;
        }

        // Only package added or removed is reported
        InstalledApp app = new InstalledApp();
        // Keeps the text after the last colon, for example "package:com.example.app" gives
        // "com.example.app".
        app.packageName = packageName.substring(packageName.lastIndexOf(":") + 1);
        // Send failures are swallowed so they do not surface from the broadcast callback.
        try {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                app.enabled = true;
                owner.getSession().sendNotify(null, CommandType.packageadd, app, null);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                app.enabled = false;
                owner.getSession().sendNotify(null, CommandType.packageremove, app, null);
            }
        } catch (Exception e) {
        }
    }
}
