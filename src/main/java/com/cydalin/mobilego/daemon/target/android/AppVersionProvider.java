/*
 * Reports the app's own version by reading its PackageInfo through the PackageManager captured at
 * construction. The version name and the version code, as a string, are copied into a new
 * DaemonInfo.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cydalin.mobilego.daemon.target.DaemonInfoSource;
import com.cydalin.mobilego.daemon.target.DaemonInfo;

public class AppVersionProvider implements DaemonInfoSource {

	private PackageManager packageManager;
	private String packageName;

	public AppVersionProvider(Context context) {
		packageManager = context.getPackageManager();
		packageName = context.getPackageName();
	}

	@Override
	public DaemonInfo getVersionInfo() {
		// Stays null if the package lookup fails, so callers get null rather than a partly filled
		// object.
		DaemonInfo versionBean = null;
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, 0);
			versionBean = new DaemonInfo();
			versionBean.versionName = packageInfo.versionName;
			versionBean.versionCode = String.valueOf(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionBean;
	}

}
