/*
 * Controls the screen through system settings and a power lock. It can hold a full wake lock that
 * also turns the screen on, and it can set brightness to 2 in manual mode and later restore the
 * earlier state. Each brightness write goes to Settings.System, notifies observers of that
 * setting, and then starts AdjustLightActivity with the level as a fraction. setBrightnessBoost
 * keeps the original mode and level in fields, and brightnessAdjusted makes only the first enable
 * save them and only a disable after an enable restore them.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.cydalin.mobilego.AdjustLightActivity;
import com.cydalin.mobilego.daemon.target.ScreenController;

public class ScreenBrightnessController implements ScreenController
{
	private Context context;

	public ScreenBrightnessController(Context context)	{
		this.context = context;
	}

	/**
	 * Returns 0, after printing the stack trace, when the setting is missing or unreadable; a
	 * later restore would then write 0.
	 */
	private int readScreenBrightness() {
		ContentResolver resolver = this.context.getContentResolver();
		int brightness = 0;
		try {
			brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return brightness;
	}

	private void writeScreenBrightness(int value) {
		Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		ContentResolver resolver = this.context.getContentResolver();
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, value);
		// Lets observers of the brightness setting see the new value.
		resolver.notifyChange(uri, null);

		// Call activity to set screen brightness
		try {
			Intent intent = new Intent();
			intent.setClass(this.context, AdjustLightActivity.class);
			// NEW_TASK is needed to start an activity from a Context that is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Bundle extras = new Bundle();
			// Settings use a range of 0 to 255, while the activity gets a fraction: 2 becomes
			// about 0.0078 and 255 becomes 1.0.
			extras.putFloat("brightness", (float)value / 255);
			intent.putExtras(extras);

			Log.v("MobileGoMirror", "MirrorManager.setScreenBrightness = " + value);
			this.context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private PowerManager.WakeLock wakeLock;
	/**
	 * Enabling creates and acquires a lock only when this object holds none, so repeated enables
	 * keep a single lock. Disabling releases a held lock and forgets it.
	 */
	@Override
	public void setScreenWakeLock(boolean lockIt) {
		if (lockIt) {
			Log.v("MobileGoMirror", "MirrorManager.setScreenWakeLock:enable screen wake lock");
			if (null == this.wakeLock) {
				PowerManager pm = ((PowerManager)this.context.getSystemService(Context.POWER_SERVICE));
				final int wakeType = 0
						| PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP;
				PowerManager.WakeLock wakeLock = pm.newWakeLock(wakeType, "MobileGoMirror_screen_wake_lock");
				if (!wakeLock.isHeld()) {
					Log.v("MobileGoMirror", "MirrorManager.setScreenWakeLock:acquire");
					wakeLock.acquire();
				}
				this.wakeLock = wakeLock;
			}
		} else {
			if ((null != this.wakeLock) && this.wakeLock.isHeld()) {
				Log.v("MobileGoMirror", "MirrorManager.setScreenWakeLock:release");
				this.wakeLock.release();
				this.wakeLock = null;
			}
		}
	}

	private boolean brightnessAdjusted = false;
	private int originalBrightnessMode = 0;
	private int originalBrightness = 0;
	/**
	 * The level is read after the mode is forced to manual and before 2 is written. On disable,
	 * automatic mode is written back only if it was the saved mode; otherwise the manual mode set
	 * here already matches.
	 */
	@Override
	public void setBrightnessBoost(boolean boost)	{
		if (boost) {
			// Already raised: the saved originals stay, so a second enable does not save "manual, 2".
			if (brightnessAdjusted)
				return;
			// The mode defaults to manual when the setting is absent.
			originalBrightnessMode = Settings.System.getInt( this.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

			if (originalBrightnessMode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
				Settings.System.putInt(this.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

			originalBrightness = readScreenBrightness();
			writeScreenBrightness(2);
			brightnessAdjusted = true;
		} else {
			if (brightnessAdjusted) {
				// Restore the saved brightness and mode
				writeScreenBrightness(originalBrightness);
				if (originalBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
					Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				brightnessAdjusted = false;
			}
		}
	}
}
