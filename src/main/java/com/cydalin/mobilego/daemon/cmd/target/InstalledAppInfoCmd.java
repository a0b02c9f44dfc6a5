package com.cydalin.mobilego.daemon.cmd.target;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.target.AppManager;
import com.cydalin.mobilego.daemon.target.AppStats;
import com.cydalin.mobilego.daemon.target.InstalledApp;
import com.cydalin.mobilego.daemon.target.android.ScreenWakeHelper;
import com.cydalin.mobilego.process.logic.ProcessManager;

/**
 * Handles installed-app commands. While it is alive, it also forwards package install and removal
 * broadcasts to the session through PackageChangeReceiver.
 */
public class InstalledAppInfoCmd extends BaseHandler {
    private BroadcastReceiver packageReceiver = null;
    private Context appContext = null;

    public InstalledAppInfoCmd(Context context) {
        super(context);
        appContext = context;
        packageReceiver = new PackageChangeReceiver(this);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI. A filter with no data scheme matches none
        // of them.
        packageFilter.addDataScheme("package"); // 千万别忘记添加
        // Registered here and unregistered in release(). The receiver stays registered with the
        // context until release() runs.
        appContext.registerReceiver(packageReceiver, packageFilter);
    }

    private AppManager getAppManager() {
        return provider.getAppManager();
    }

    @Override
    public void release() {
        // Clearing the field makes a second release() skip unregisterReceiver.
        if (packageReceiver != null) {
            appContext.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        super.release();
    }

    @Override
    protected void process(CmdRequest request, CommandMessage message, CmdAction action) {
        AppManager appManager = getAppManager();
        InstalledApp app = (InstalledApp) message.getRecord();
        // Only cacheapp and browserhistory run without a record. Every other action needs message
        // data.
        if (app == null && action != CmdAction.cacheapp && action != CmdAction.browserhistory) {
            throw new NullPointerException();
        }

        int ack = 0;
        // The id comes from the installLocation field, for example "42" gives 42. It is 0 when there is no
        // record or no installLocation. A non-numeric installLocation throws NumberFormatException.
        int appId = (action == CmdAction.cacheapp || action == CmdAction.browserhistory || app.installLocation == null) ? 0 : Integer.valueOf(app.installLocation);

        switch (action) {
            case add:
            case update:
                // Install passes sourceDir plus the id. The other per-app actions below pass
                // packageName.
                ack = appManager.installApk(app.sourceDir, appId);
                if (ack < 0) {
                    Logger.error("InstalledAppInfoCmd:reponseSet add/update failed.");
                }
                break;
            case remove:
                ack = appManager.uninstallApp(app.packageName);
                if (ack < 0) {
                    Logger.error("InstalledAppInfoCmd:reponseSet remove failed.");
                }
                break;
            case kill:
                // kill leaves ack at 0, so it always takes the success reply.
                appManager.killBackgroundProcess(app.packageName);
                break;
            case app2sd:
                ack = appManager.moveAppToSd(app.packageName);
                if (ack < 0) {
                    Logger.error("InstalledAppInfoCmd:reponseSet app2sd failed.");
                }
                break;
            case smsapp:
                ScreenWakeHelper.startScreenWake();
                ack = appManager.requestDefaultSmsApp(app.packageName);
                break;
            case appjump:
                ack = appManager.launchApp(app.packageName);
                break;
            case clearappdata:
                ack = appManager.clearAppData(app.packageName);
                break;
            case bootapp:
                ack = appManager.disableAppReceivers(app.packageName);
                break;
            case cacheapp:
                ack = appManager.freeStorage();
                break;
            case browserhistory:
                ack = appManager.clearBrowserHistory();
                break;
            default:
                // Unknown actions become -1 and are answered as an error.
                ack = -1;
                break;
        }

        // Only 0 is success here. Any other code, positive or negative, is sent as an error with
        // the manager's message for that code.
        if (ack != 0) {
            getSession().sendError(request, ack, appManager.getInstallErrorMessage(ack));
        } else {
            reply(request, category());
        }
    }

    protected void replyText(CmdRequest request, String ret) {
        CmdParams params = new CmdParams();
        params.setText(ret);
        getSession().sendResponse(request, null, null, params, null);
    }

    /**
     * The flag travels as the string "true" or "false".
     */
    protected void replyFlag(CmdRequest request, boolean set) {
        CmdParams params = new CmdParams();
        params.setFlag(String.valueOf(set));
        getSession().sendResponse(request, null, null, params, null);
    }

    @Override
    protected CommandType category() {
        return CommandType.installedappinfo;
    }

    @Override
    protected void query(CmdRequest request) {
        AppManager appManager = getAppManager();
        CmdParams params = null;
        CommandMessage message = (CommandMessage) request.getPayload();
        params = message.getParams();

        InstalledApp app = (InstalledApp) message.getRecord();
        // With no params the action is null, so none of the branches match and the code falls
        // through to the listing.
        CmdAction action = params == null ? null : params.getAction();
        if (action == CmdAction.length) {
            AppStats stats = appManager.getAppSizeSummary(true);
            reply(request, category(), stats.count, stats.totalSize);
            return;
        } else if (action == CmdAction.prop) {
            // The screen is woken only when this returns false.
            boolean allowed = appManager.isUnknownSourceInstallAllowed(true);
            if (!allowed) {
                ScreenWakeHelper.startScreenWake();
            }
            replyFlag(request, allowed);
            return;
        } else if (action == CmdAction.exist) {
            // app must be present here. Only a true result replies. False falls through to the
            // record and listing code below.
            boolean ret = appManager.isPackageInstalled(app.packageName);
            if (ret) {
                replyExists(request, ret);
                return;
            }
        } else if (action == CmdAction.smsapp) {
            // 获取短信默认应用
            InstalledApp smsApp = appManager.getDefaultSmsApp();
            reply(request, category(), smsApp);
            return;
        } else if (action == CmdAction.runningapp) {
            InstalledApp runningApp = appManager.getRunningApp();
            reply(request, category(), runningApp);
            return;
        } else if (action == CmdAction.bootapp) {
            InstalledApp[] bootArr = appManager.listBootApps();
            reply(request, category(), bootArr);
            return;
        } else if (action == CmdAction.cacheapp) {
            InstalledApp[] cacheArr = appManager.listAppsWithSize();
            reply(request, category(), cacheArr);
            return;
        } else if (action == CmdAction.browserhistory) {
            boolean hasHistory = appManager.getBrowserHistoryCount() > 0;
            replyText(request, String.valueOf(hasHistory));
            return;
        } else if (action == CmdAction.process) {
            String processListStr = ProcessManager.getInstance(appContext).listProcesses();
            replyValue(request, processListStr);
            return;
        } else if (action == CmdAction.killprocess) {
            String processListStr = ProcessManager.getInstance(appContext).killProcesses();
            replyValue(request, processListStr);
            return;
        } else if (action == CmdAction.browser) {
            InstalledApp[] browserArr = appManager.listBrowsers();
            reply(request, category(), browserArr);
            return;
        }

        // With records present, the data goes to getThumbnail for the thumbnail action and to
        // getDetail with deep set to true otherwise.
        if (message.getData() != null && message.getData().length > 0) {
            InstalledApp result = action == CmdAction.thumbnail ? appManager.loadAppIcon((InstalledApp) message.getRecord()) : appManager.getInstalledApp((InstalledApp) message.getRecord(), true);
            reply(request, category(), result);
            return;
        }

        boolean deep = params == null ? false : params.isDeep();

        String cutStr = message.getParam();
        // A cut with limit 0 or less sends no reply. No cut at all returns every app.
        if (cutStr != null) {
            CutParam cutParam = CutParam.parse(cutStr);
            if (cutParam.getLimit() > 0) {
                appManager.listAppsPaged(deep, new PageResponder(this, request, cutParam));
                return;
            }
        } else {
            // fetch all.
            InstalledApp[] all = appManager.listAllApps(deep);
            reply(request, category(), all);
        }
    }

    protected void replyValue(CmdRequest request, String value) {
        CmdParams params = new CmdParams();
        params.setValue(value);
        getSession().sendResponse(request, null, null, params, null);
    }

    protected void replyExists(CmdRequest request, boolean exists) {
        CmdParams params = new CmdParams();
        params.setExists(String.valueOf(exists));
        getSession().sendResponse(request, null, null, params, null);
    }

}
