package com.cydalin.mobilego.daemon.log;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Whether the user gave this app notification access, and the settings page where it is given.
 */
public class NotificationAccess {
	public static boolean isNotificationEnabled(Context context) {
		String listeners = Settings.Secure.getString(context.getContentResolver(),
				"enabled_notification_listeners");
		if (listeners == null) {
			return false;
		}
		for (String component : listeners.split(":")) {
			if (component.startsWith(context.getPackageName() + "/")) {
				return true;
			}
		}
		return false;
	}

	public static void openNotificationSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
