package com.cydalin.mobilego;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The permission dialog's Settings button: opens this app's settings page, where the user can
 * allow the permissions by hand.
 */
class SettingsButtonListener implements DialogInterface.OnClickListener {
	final AndroidDaemon activity;

	SettingsButtonListener(AndroidDaemon activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null));
		activity.startActivity(intent);
		activity.finish();
	}
}
