/*
 * Lights the screen for twenty seconds on its own thread. If the screen is off, it first plays the
 * default notification sound. It then takes a full wake lock that forces wakeup, sleeps 20000 ms
 * and releases it. Without a context set on ScreenWakeHelper it returns at once; any exception is
 * printed and swallowed.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;

final class ScreenWakeTask implements Runnable {
	

	@Override
	public void run() {
		try {
			if( ScreenWakeHelper.appContext == null ) {
				return;
			}
			PowerManager pm = (PowerManager)ScreenWakeHelper.appContext.getSystemService(Context.POWER_SERVICE);
			//isScreenOn()为true表明屏幕处于唤醒状态,false表示屏幕处于黑屏状态
			if(!pm.isScreenOn()){
				//唤醒手机的时候提示一个铃声
				Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone ringtone = RingtoneManager.getRingtone(ScreenWakeHelper.appContext, alert);
				ringtone.play();
			}
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "screen on");
			wl.acquire();
			
			Thread.sleep(20000);
			wl.release();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
