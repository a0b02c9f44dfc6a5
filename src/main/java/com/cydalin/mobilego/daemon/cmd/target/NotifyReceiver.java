package com.cydalin.mobilego.daemon.cmd.target;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.NotifyInfo;
import com.cydalin.mobilego.daemon.target.NotifyServiceState;

/**
 * Maps NotifyCmd broadcasts to events. Notification data goes out as notify, and service start or
 * stop goes out as deviceinfo with the running state.
 */
class NotifyReceiver extends BroadcastReceiver {

    final NotifyCmd owner;

    NotifyReceiver(NotifyCmd owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DataRecord record = null;
            // A null action throws here and is caught below.
            if (intent.getAction().equalsIgnoreCase(NotifyCmd.ACTION_NOTIFY)) {
                NotifyInfo in = (NotifyInfo) intent.getSerializableExtra("NotifyData");
                // Notify broadcasts without a NotifyData extra are dropped.
                if (in == null)
                    return;
                record = in;
                owner.getSession().sendNotify(null, CommandType.notify, record, null);
            } else if (intent.getAction().equalsIgnoreCase(NotifyCmd.ACTION_SERVICE_START)) {
                NotifyServiceState in = new NotifyServiceState();
                in.isRunning = true;
                record = in;
                owner.getSession().sendNotify(null, CommandType.deviceinfo, record, null);
            } else if (intent.getAction().equalsIgnoreCase(NotifyCmd.ACTION_SERVICE_STOP)) {
                NotifyServiceState in = new NotifyServiceState();
                in.isRunning = false;
                record = in;
                owner.getSession().sendNotify(null, CommandType.deviceinfo, record, null);
            }// send notification data to client
        } catch (Exception e) {
            // Printed and not rethrown, so a failed send does not escape onReceive.
            e.printStackTrace();
        }
    }

}
