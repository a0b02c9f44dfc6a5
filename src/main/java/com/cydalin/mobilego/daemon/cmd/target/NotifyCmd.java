package com.cydalin.mobilego.daemon.cmd.target;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.log.NotificationAccess;
import com.cydalin.mobilego.daemon.target.NotifyManager;
import com.cydalin.mobilego.daemon.target.android.ScreenWakeHelper;

/**
 * Reports and opens notification-access settings. Its receiver relays notification broadcasts as
 * session events.
 */
@SuppressLint("NewApi")
public class NotifyCmd extends BaseHandler {
    /**
     * These actions are what NotifyReceiver matches, ignoring case.
     */
    public static String ACTION_NOTIFY = "NotificationFetcherService";
    public static String ACTION_SERVICE_START = "servicestart";
    public static String ACTION_SERVICE_STOP = "servicestop";
    private NotifyReceiver notifyReceiver = null;
    private Context appContext = null;

    public NotifyCmd(Context context) {
        super(context);
        appContext = context;
        notifyReceiver = new NotifyReceiver(this);
        IntentFilter notifyFilter = new IntentFilter();
        notifyFilter.addAction(ACTION_NOTIFY);
        notifyFilter.addAction(ACTION_SERVICE_START);
        notifyFilter.addAction(ACTION_SERVICE_STOP);
        // On TIRAMISU and later the exported flag is passed explicitly. NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(notifyReceiver, notifyFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(notifyReceiver, notifyFilter);
        }
    }

    private NotifyManager getNotifyManager() {
        return provider.getNotifyManager();
    }

    @Override
    public void release() {
        if (notifyReceiver != null) {
            appContext.unregisterReceiver(notifyReceiver);
            notifyReceiver = null;
        }
        super.release();
    }

    @Override
    protected void process(CmdRequest request, CommandMessage message, CmdAction action) {
    }

    /**
     * Unlike InstalledAppInfoCmd, the flag goes into the running field as a boolean.
     */
    protected void replyFlag(CmdRequest request, boolean set) {
        CmdParams params = new CmdParams();
        params.setRunning(set);
        getSession().sendResponse(request, null, null, params, null);
    }

    @Override
    protected CommandType category() {
        return CommandType.notify;
    }

    @Override
    protected void query(CmdRequest request) {
        NotifyManager notifyMgr = getNotifyManager();

        CommandMessage cmdMessage = (CommandMessage) request.getPayload();
        CmdParams params = cmdMessage.getParams();
        // No params, or an action other than isrunning and appjump, sends no reply. A null action
        // makes the switch throw NullPointerException.
        if (params != null) {
            CmdAction action = params.getAction();
            switch (action) {
                case isrunning:
                    boolean isRunning = NotificationAccess.isNotificationEnabled(appContext);
                    replyFlag(request, isRunning);
                    break;

                case appjump:
                    ScreenWakeHelper.startScreenWake();
                    NotificationAccess.openNotificationSettings(appContext);
                    reply(request, category());
                    break;

                default:
                    return;
            }
        }
    }

}
