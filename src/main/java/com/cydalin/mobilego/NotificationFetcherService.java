package com.cydalin.mobilego;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.cydalin.mobilego.daemon.cmd.target.NotifyCmd;
import com.cydalin.mobilego.daemon.target.NotifyInfo;

import java.util.Objects;

/**
 * The notification listener: each posted notification goes to NotifyCmd's receiver as a NotifyInfo,
 * and connecting or disconnecting as servicestart or servicestop. Broadcasts stay in this app.
 */
public class NotificationFetcherService extends NotificationListenerService
{
    @Override
    public void onNotificationPosted(StatusBarNotification sbn)
    {
        Bundle extras = sbn.getNotification().extras;
        NotifyInfo info = new NotifyInfo();
        info.packageName = sbn.getPackageName();
        info.title = Objects.toString(extras.getCharSequence(Notification.EXTRA_TITLE), null);
        info.text = Objects.toString(extras.getCharSequence(Notification.EXTRA_TEXT), null);
        info.time = sbn.getPostTime();
        sendBroadcast(new Intent(NotifyCmd.ACTION_NOTIFY).setPackage(getPackageName()).putExtra("NotifyData", info));
    }

    @Override
    public void onListenerConnected()
    {
        sendBroadcast(new Intent(NotifyCmd.ACTION_SERVICE_START).setPackage(getPackageName()));
    }

    @Override
    public void onListenerDisconnected()
    {
        sendBroadcast(new Intent(NotifyCmd.ACTION_SERVICE_STOP).setPackage(getPackageName()));
    }
}
