/*
 * Reports this app's own version name and version code as a DaemonInfo, read through
 * PackageManager for the context's package name.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cydalin.mobilego.daemon.target.DaemonInfo;
import com.cydalin.mobilego.daemon.target.DaemonInfoSource;

public class PackageVersionProvider implements DaemonInfoSource {
    private PackageManager packageManager;
    private String packageName;

    public PackageVersionProvider(Context context) {
        this.packageManager = context.getPackageManager();
        this.packageName = context.getPackageName();
    }

    @Override
    public DaemonInfo getVersionInfo() {
        DaemonInfo version = null;
        try {
            // Flag 0 requests no extra package details. If the package is not found, the method
            // returns null instead of throwing, so callers must handle null.
            PackageInfo pi = this.packageManager.getPackageInfo(this.packageName, 0);
            version = new DaemonInfo();
            version.versionName = pi.versionName;
            // The int version code becomes a string; for example, 12 becomes "12".
            version.versionCode = String.valueOf(pi.versionCode);
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            return version;
        }
    }
}
