package com.cydalin.mobilego.daemon.cmd.target;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalin.mobilego.daemon.target.ScreenController;

/**
 * When the USB cable is pulled, the mirror's brightness and always-light are switched off.
 */
class UsbStateReceiver extends BroadcastReceiver {
    final MirrorCmd owner;

    UsbStateReceiver(MirrorCmd owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ScreenController mirrorMgr = owner.getMirrorManager();
        if (mirrorMgr != null && !intent.getBooleanExtra("connected", false)) {
            mirrorMgr.setBrightnessBoost(false);
            mirrorMgr.setScreenWakeLock(false);
        }
    }
}
