package com.cydalin.mobilego.daemon.cmd.target;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cydalin.mobilego.daemon.target.ImeInfo;
import com.cydalin.mobilego.daemon.target.ImeController;

class ImeStatusReceiver extends BroadcastReceiver {
    final ImeCmdManager manager;

    ImeStatusReceiver(ImeCmdManager imeCmdManager) {
        super();
        this.manager = imeCmdManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ImeController imeStore = this.manager.getImeTarget();
        boolean needToSkipPending = false;
        boolean needToSkipInitial = true;
        int status = intent.getIntExtra("status", 0);
        Log.v("MobileGoImeKeyboard", "MobileGoImeStatusNotifyReceiver:" + status);
        switch (status) {
            case 1:
                imeStore.setVisible(true);
                needToSkipPending = true;
                break;
            case 2:
                imeStore.setVisible(false);
                break;
            case 3:
                needToSkipPending = true;
                if (!imeStore.isEnabled()) {
                    imeStore.setEnabled(true);
                    needToSkipInitial = false;
                }
                break;
            case 4:
                needToSkipPending = true;
                if (imeStore.isEnabled()) {
                    imeStore.setEnabled(false);
                    if (imeStore.isVisible()) {
                        needToSkipInitial = false;
                    }
                }
                break;
            default:
                needToSkipPending = true;
                break;
        }
        if (!needToSkipInitial) {
            ImeInfo info = new ImeInfo();
            info.setActive(imeStore.isEnabled());
            info.setType(4);
            this.manager.getSession().sendNotify(null, CommandType.mobilegoime, info, null);
        }
        if (!needToSkipPending) {
            ImeInfo info2 = new ImeInfo();
            info2.setPending(imeStore.isVisible());
            info2.setType(5);
            this.manager.getSession().sendNotify(null, CommandType.mobilegoime_usestatus, info2, null);
        }
    }
}
