package com.cydalin.mobilego.daemon.cmd.target;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.cydalin.mobilego.daemon.target.BatteryLevel;
import com.cydalin.mobilego.daemon.target.DeviceInfo;

class BatteryReceiver extends BroadcastReceiver {
	final DeviceInfoHandler owner;
	/**
	 * Starts at 1, so the first reported level other than 1 always passes the change check.
	 */
	private int lastLevel = 1;

	BatteryReceiver(DeviceInfoHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		DeviceInfo info = new DeviceInfo();
		if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
			info.batteryState = BatteryLevel.low;
		} else if (intent.getAction().equals(Intent.ACTION_BATTERY_OKAY)) {
			info.batteryState = BatteryLevel.ok;
		} else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
			info.batteryState = BatteryLevel.normal;
		}
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);//获得当前电量
		// A missing or zero level counts as one below the last level, clamped at 0. From 1 that
		// gives 0; from 0 it stays 0 and is ignored.
		if (level == 0) {
			level = lastLevel - 1;
		}
		if (level < 0) {
			level = 0;
		}
		// An unchanged level returns here, even for a low or okay broadcast.
		if (level == lastLevel) {
			return;
		}
		lastLevel = level;
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);//获得手机总电量
		info.batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		// Integer percent of scale, e.g. level 45 of scale 50 gives "90%".
		int percent = level * 100 / scale;
		owner.lastPercent = String.valueOf(percent) + "%";
		info.batteryLevel = owner.lastPercent;
		// A full status is not pushed unless the percent reads exactly 100%.
		if (info.batteryStatus == BatteryManager.BATTERY_STATUS_FULL && (!owner.lastPercent.equals("100%"))) {
			return;
		}

		try {
			owner.getSession().sendNotify(null, CommandType.battery, info, null);
		} catch (Exception ex) {
		}
	}
}
