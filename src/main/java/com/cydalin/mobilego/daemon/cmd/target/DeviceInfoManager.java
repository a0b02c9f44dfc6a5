package com.cydalin.mobilego.daemon.cmd.target;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.WindowManager;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.target.DataCounts;
import com.cydalin.mobilego.daemon.target.DeviceInfo;
import com.cydalin.mobilego.daemon.target.RotationInfo;
import com.cydalin.mobilego.daemon.target.android.ScreenWakeHelper;

public class DeviceInfoManager extends BaseCmdManager {

    String batteryPercent = null;
    private BroadcastReceiver batteryReceiver = null;
    private BroadcastReceiver screenReceiver = null;
    private Context context;
    private WindowManager windowManager;

    public DeviceInfoManager(Context context) {
        super(context);
        this.context = context;

        ScreenWakeHelper.setContext(context);

        windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));

        batteryReceiver = new BatteryReceiver(this);
        screenReceiver = new ScreenReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        context.registerReceiver(batteryReceiver, filter);

        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenReceiver, screenIntentFilter);
    }

    @Override
    protected void handleSet(CmdRequest request, CommandMessage payload, CmdAction cmdType) {

    }

    @Override
    protected CommandType getType() {
        return CommandType.deviceinfo;
    }

    @Override
    protected void handleGet(CmdRequest request) {
        try {
            CommandMessage payload = (CommandMessage) request.getPayload();
            CmdAction cmd = payload.getAction();
            if (cmd == CmdAction.length) {
                DataCounts dataInfo = new DataCounts();
                dataInfo.contactCount = String.valueOf(targets
                        .contacts().getCount());
                dataInfo.messageCount = String.valueOf(targets.messages().getCount());
                dataInfo.threadCount = String.valueOf(targets.messages().getThreadCount());
                dataInfo.unreadMessageCount = String.valueOf(targets.messages().getUnreadCount());
                dataInfo.callLogCount = String.valueOf(targets.callLogs().getCount());
                dataInfo.bookmarkCount = String.valueOf(targets.bookmarks().getCount());
                dataInfo.calendarCount = String.valueOf(targets.calendars().getCount());
                dataInfo.systemAppCount = targets.apps().getCount(true);
                dataInfo.userAppCount = targets.apps().getCount(false);
                dataInfo.musicCount = targets.music().getCount();
                dataInfo.videoCount = targets.videos().getCount();
                dataInfo.photoCount = targets.photos().getCount();
                sendResult(request, getType(), dataInfo);
                return;

            } else if (cmd == CmdAction.maclength) {

                DataCounts dataInfo = new DataCounts();
                dataInfo.systemAppCount = targets.apps().getCount(
                        true);
                dataInfo.userAppCount = targets.apps().getCount(
                        false);
                dataInfo.musicCount = targets.music().getCount();
                dataInfo.videoCount = targets.videos().getCount();
                dataInfo.photoCount = targets.photos().getCount();
                sendResult(request, getType(), dataInfo);
                return;

            } else if (cmd == CmdAction.root) {
                new RootRunnable(this, request).run();
                return;
            } else if (cmd == CmdAction.screen) {
                int rotation = windowManager.getDefaultDisplay().getRotation();
                RotationInfo info = new RotationInfo();
                info.rotation = rotation;
                sendResult(request, getType(), info);
                return;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DeviceInfo deviceInfo = targets.device().getDeviceInfo();
        sendResult(request, getType(), deviceInfo);

    }

    void sendValue(CmdRequest request, CommandType type, String id, long value) {
        CmdParams args = new CmdParams();
        args.setResult(String.valueOf(value));
        getResponder().respond(request, type, id, args, null);
    }

    @Override
    public void destroy() {
        if (batteryReceiver != null) {
            context.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        super.destroy();
    }
}
