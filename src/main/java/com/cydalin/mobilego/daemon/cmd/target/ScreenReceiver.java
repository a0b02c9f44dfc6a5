package com.cydalin.mobilego.daemon.cmd.target;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalin.mobilego.daemon.target.DeviceInfo;
import com.cydalin.mobilego.daemon.target.ScreenState;

class ScreenReceiver extends BroadcastReceiver {
	final DeviceInfoHandler owner;

	ScreenReceiver(DeviceInfoHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		DeviceInfo info = new DeviceInfo();
		// USER_PRESENT, sent on unlock, is reported as ScreenState.percent. Any other action is
		// ignored.
		if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
			info.batteryState = ScreenState.on;
		} else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
			info.batteryState = ScreenState.off;
		} else if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
			info.batteryState = ScreenState.percent;
		} else {
			return;
		}
		// Unlike the battery push, this call has no catch around it.
		owner.getSession().sendNotify(null, CommandType.screen, info, null);
	}

}
