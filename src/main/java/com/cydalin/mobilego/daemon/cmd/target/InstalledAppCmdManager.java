package com.cydalin.mobilego.daemon.cmd.target;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.target.AppInfo;
import com.cydalin.mobilego.daemon.target.AppPageResult;
import com.cydalin.mobilego.daemon.target.android.ScreenWakeHelper;
import com.cydalin.mobilego.daemon.target.InstalledAppController;
import com.cydalin.mobilego.process.logic.ProcessManager;

public class InstalledAppCmdManager extends BaseCmdManager {
	private BroadcastReceiver receiver = null; 
	private Context context;

	public InstalledAppCmdManager(Context context) {
		super(context);
		this.context = context;
		receiver = new PackageChangeReceiver(this); 
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");
		context.registerReceiver(receiver, intentFilter);
	}
	
	private InstalledAppController getAppController() {
		return controllerFactory.installedAppController();
	}

	@Override
	public void release() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		super.release();
	}
	
	@Override
	protected void handleSet(CmdRequest request, CommandMessage cmd, CmdAction action) {
		int ret = 0;
		InstalledAppController con = getAppController();
		AppInfo app = (AppInfo) cmd.getData();
		
		if (app == null && action != CmdAction.cacheapp && action != CmdAction.browserhistory)	throw new NullPointerException();

		int flag = (action == CmdAction.cacheapp || action == CmdAction.browserhistory || app.installFlag == null) ? 0 : Integer.valueOf(app.installFlag).intValue();
		switch (action) {
		case remove:
			ret = con.uninstall(app.packageName);
			if (ret < 0)
				Logger.error("InstalledAppInfoCmd:reponseSet remove failed.");
			break;
		case update:
		case add:
			ret = con.install(app.apkPath, flag);
			if (ret < 0)
				Logger.error("InstalledAppInfoCmd:reponseSet add/update failed.");
			break;
		case kill:
			con.kill(app.packageName);
			break;
		case app2sd:
			ret = con.moveToSd(app.packageName);
			if (ret < 0)
				Logger.error("InstalledAppInfoCmd:reponseSet app2sd failed.");
			break;
		case smsapp:
			ScreenWakeHelper.keepScreenOn();
			ret = con.setSmsApp(app.packageName);
			break;
		case appjump:
			ret = con.launch(app.packageName);
			break;
		case clearappdata:
			ret = con.clearData(app.packageName);
			break;
		case bootapp:
			ret = con.setBootApp(app.packageName);
			break;
		case cacheapp:
			ret = con.clearCache();
			break;
		case browserhistory:
			ret = con.clearBrowserHistory();
			break;
		default:
			ret = -1;
		}
		if (ret != 0)
			getSender().sendError(request, ret, con.getErrorMessage(ret)); 
		else
			sendResult(request, getType());		
	}
	
	protected void sendStatus(CmdRequest request,String status)
	{
		CmdParams params = new CmdParams();
		params.setStatus(status);
		getSender().send(request, null,null, params, null);		
	}
	
	protected void sendPropResult(CmdRequest request,boolean ret)
	{
		CmdParams params = new CmdParams();
		params.setProp(String.valueOf(ret));
		getSender().send(request, null, null, params, null);		
	}

	@Override
	protected CommandType getType() {
		return CommandType.installedappinfo;
	}

	@Override
	protected void handleGet(CmdRequest request) {
		CmdParams p;
		boolean bundle;
		InstalledAppController con = getAppController();
		CommandMessage cmd = (CommandMessage) request.getPayload();
		p = cmd.getParams();
		AppInfo app = (AppInfo) cmd.getData();
		
		CmdAction action = (p == null) ? null : p.getAction();

		if (action == CmdAction.length)  {
			AppPageResult result = con.getLength(true);
			sendLength(request, getType(), result.count, result.total);
			return;
		} else if (action == CmdAction.prop) {
			bundle = con.queryProp(true);
			if (!bundle) {
				ScreenWakeHelper.keepScreenOn();
			}
			sendPropResult(request, bundle);
			return;
		} else if (action == CmdAction.exist) {
			boolean exist = con.exists(app.packageName);
			if (exist) {
				sendExistResult(request, exist);
				return;
			}
		} else if (action == CmdAction.smsapp) {
			AppInfo smsApp = con.getSmsApp();
			sendData(request, getType(), smsApp);
			return;
		} else if (action == CmdAction.runningapp) {
			AppInfo smsApp = con.getRunningApp();
			sendData(request, getType(), smsApp);
			return;
		} else if (action == CmdAction.bootapp) {
			AppInfo[] smsApp = con.getBootApps();
			sendData(request, getType(), smsApp);
			return;
		} else if (action == CmdAction.cacheapp) {
			AppInfo[] smsApp = con.getCacheApps();
			sendData(request, getType(), smsApp);
			return;
		} else if (action == CmdAction.browserhistory) {
			sendStatus(request, String.valueOf(con.getBrowserHistoryCount()));
			return;	
		} else if (action == CmdAction.process) {		
			String appInfo = ProcessManager.getInstance(context).getProcessInfo();
			sendProcessData(request, appInfo);
			return;
		} 
		else if (action == CmdAction.killprocess){
			String killInfo = ProcessManager.getInstance(context).killProcesses();
			sendProcessData(request, killInfo);
			return;
		} else if (action == CmdAction.browser) {
			AppInfo[] smsApp = con.getBrowsers();
			sendData(request, getType(), smsApp);
			return;
		}
		if (cmd.getItems() == null || 0 >= cmd.getItems().length) {
			if (p == null) {
				bundle = false;
			} else {
				bundle = p.isBundle();
			}
			String packagenames = cmd.getSelection();
			if (packagenames == null) {
				AppInfo[] infos = con.getApps(bundle);
				sendData(request, getType(), infos);
				return;
			}
			MediaSelector selector = MediaSelector.parse(packagenames);
			if (selector.size() > 0) {
				PendingCmd pc = new PendingCmd(this, request, selector);
				con.listApps(bundle, pc);
			}
			return;
		}
		AppInfo single_app = null;
		if (action == CmdAction.thumbnail) {
			app = (AppInfo) cmd.getData();
			single_app = con.getThumbnail(app);
			sendData(request, getType(), single_app);
		} else {
			app = (AppInfo) cmd.getData();
			single_app = con.getAppInfo(app, true);
			sendData(request, getType(), single_app);
		}
	}
	
	protected void sendProcessData(CmdRequest request, String result) {
		CmdParams params = new CmdParams();
		params.setProcessData(result);
		getSender().send(request, null, null, params, null);
	}
	
	protected void sendExistResult(CmdRequest request, boolean exist) {
		CmdParams params = new CmdParams();
		params.setExist(String.valueOf(exist));
		getSender().send(request, null, null, params, null);
	}	
}
