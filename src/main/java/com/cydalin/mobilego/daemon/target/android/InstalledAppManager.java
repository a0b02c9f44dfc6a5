package com.cydalin.mobilego.daemon.target.android;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.util.Log;

import com.cydalin.mobilego.ChangeDefaultSMSActivity;
import com.cydalin.mobilego.daemon.cmd.CommandRouter;
import com.cydalin.mobilego.daemon.cmd.RootManager;
import com.cydalin.mobilego.daemon.target.AppInfoType;
import com.cydalin.mobilego.daemon.target.PageCallback;
import com.cydalin.mobilego.daemon.target.AppManager;
import com.cydalin.mobilego.daemon.target.AppStats;
import com.cydalin.mobilego.daemon.target.InstalledApp;
import com.cydalin.mobilego.daemon.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class InstalledAppManager implements AppManager {

	private static final String[] WATCHED_ACTIONS = { "android.intent.action.PACKAGE_ADDED",
			"android.intent.action.PACKAGE_REPLACED", "android.intent.action.PACKAGE_REMOVED",
			"android.intent.action.PACKAGE_CHANGED", "android.net.conn.CONNECTIVITY_CHANGE",
			"android.intent.action.ANY_DATA_STATE", "android.intent.action.NEW_OUTGOING_CALL",
			"android.intent.action.PHONE_STATE", "android.net.wifi.STATE_CHANGE",
			"android.net.wifi.WIFI_STATE_CHANGED", "android.intent.action.USER_PRESENT",
			"android.intent.action.TIME_SET", "android.intent.action.ACTION_POWER_CONNECTED",
			"android.intent.action.ACTION_POWER_DISCONNECTED", "android.bluetooth.adapter.action.STATE_CHANGED",
			"android.location.PROVIDERS_CHANGED", "android.provider.Telephony.SMS_RECEIVED" };

	private Context context;

	private PackageManager packageManager;
	private List launcherPackages;
	private RootManager shellCommander;
	private final String selfPackageName;

	private ActivityManager activityManager;

	@Override
	public boolean isUnknownSourceInstallAllowed(boolean isShowSet) {
		ContentResolver resolver = context.getContentResolver();
		boolean isAllow = (Settings.Secure.getInt(resolver,
				Settings.Secure.INSTALL_NON_MARKET_APPS, 0) != 0);
		Log.i("llc", "isAllow==" + isAllow + ";isShowSet==" + isShowSet);
		if (!isAllow) {// 如果设置里不允许安装非Market下载的应用，就打开设置界面
			if (isShowSet) {
				openSecuritySettings();
			}
		}
		return isAllow;
	}
	public InstalledAppManager(Context context, CommandRouter router) {
		this.context = context;
		packageManager = context.getPackageManager();
		selfPackageName =context.getPackageName();
		activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (router != null) {
			shellCommander = router.getRootManager();
		}
	}

	public static boolean hasUsageStatsPermission(Context context) {
		boolean granted = false;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) context
					.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOpsManager.checkOpNoThrow(
					AppOpsManager.OPSTR_GET_USAGE_STATS,
					applicationInfo.uid, applicationInfo.packageName);
			granted = (mode == AppOpsManager.MODE_ALLOWED);
		} catch (Exception ex) {

		}
		return granted;
	}

	public static List getUsageStats(Context context) {
		UsageStatsManager usageStatsManager = (UsageStatsManager) context
				.getSystemService(Context.USAGE_STATS_SERVICE);
		if (usageStatsManager != null) {
			long endTime = System.currentTimeMillis();
			long beginTime = endTime - 10000;
			return usageStatsManager.queryUsageStats(
					UsageStatsManager.INTERVAL_BEST, beginTime, endTime);
		} else {
			return Collections.emptyList();
		}
	}

	private void loadLauncherPackages() {
		launcherPackages = new ArrayList();
		Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveList = this.packageManager
				.queryIntentActivities(launchIntent, 0);
		int resolveSize = resolveList.size();
		ResolveInfo resolveInfo;
		for (int index = 0; index < resolveSize; index++) {
			resolveInfo = resolveList.get(index);
			this.launcherPackages.add(resolveInfo.activityInfo.packageName);
		}
	}

	private byte[] drawableToPngBytes(Drawable drawable){
		int opacity = drawable.getOpacity();
		int iconWidth = drawable.getIntrinsicWidth();
		int iconHeight = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(iconWidth, iconHeight,
				(opacity != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, iconWidth, iconHeight);
		drawable.draw(canvas);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		byte[] bytes = outputStream.toByteArray();
		try {
			outputStream.close();
		} catch (IOException e) {
		}
		return bytes;
	}

	private InstalledApp buildAppInfo(PackageInfo packageInfo,
			boolean includeSystem) {
		boolean isSystem = hasSystemFlag(packageInfo.applicationInfo.flags);
		if (!includeSystem && isSystem) {
			return null;
		}
		InstalledApp appInfo = new InstalledApp();
		ApplicationInfo applicationInfo = packageInfo.applicationInfo;
		appInfo.label = applicationInfo.loadLabel(this.packageManager).toString();// app label
		appInfo.packageName = packageInfo.packageName;
		appInfo.versionName = packageInfo.versionName;
		appInfo.versionCode = String.valueOf(packageInfo.versionCode);
		appInfo.isSystem = (isSystem ? 1 : 0);
		appInfo.sourceDir = packageInfo.applicationInfo.publicSourceDir;
		appInfo.uid = packageInfo.applicationInfo.uid;
		if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
			appInfo.location = 1;
		} else {
			appInfo.location = 0;
		}
		File apkFile = new File(appInfo.sourceDir);
		if (apkFile.exists()) {
			appInfo.size = apkFile.length();//length就是文件大小
			appInfo.createdTime = apkFile.lastModified();
			if (isMovable(packageInfo)) {
				appInfo.movable = 1;
			} else {
				appInfo.movable = 0;
			}
			return appInfo;
		}
		return null;
	}

	private String getForegroundPackage() {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			return activityManager
					.getRunningTasks(1).get(0).topActivity.getPackageName();
		} else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
			List<ActivityManager.RunningAppProcessInfo> processes = activityManager
					.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo currentInfo : processes) {
				if (currentInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& currentInfo.pkgList.length == 1) {
					return currentInfo.pkgList[0];
				}
			}
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			Log.d("ACC", "-----------------------");
			boolean hasPermission = hasUsageStatsPermission(context);
			if (hasPermission) {
				List<UsageStats> data = getUsageStats(context);
				if (data != null) {
					String newestPkg = null;
					if (data.size() == 0)
						return newestPkg;
					UsageStats newest = null;
					for (UsageStats stat : data) {
						if (newest == null
								|| newest.getLastTimeUsed() < stat
										.getLastTimeUsed()) {
							newest = stat;
						}
					}
					return newest.getPackageName();
				} else {
					return null;
				}
			}
		}
		return "";
	}

	@Override
	public InstalledApp getRunningApp() {
		InstalledApp runningApp = new InstalledApp();
		runningApp.label = getForegroundPackage();
		runningApp.infoType = AppInfoType.runningapp;
		return runningApp;
	}

	private boolean hasSystemFlag(int flags) {
		if (((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) || ((flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
			return true;
		}
		return false;
	}

	public boolean isMovable(PackageInfo packageInfo) {
		try {
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
				return true;
			} else if (((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
					&& ((packageInfo.applicationInfo.flags & 0x20000000) == 0)) {
				Field field = ApplicationInfo.class
						.getField("installLocation");
				int approvedInstallLocation = field
						.getInt(packageInfo.applicationInfo);
				switch (approvedInstallLocation) {
				case PackageInfo.INSTALL_LOCATION_AUTO:
					return true;
				case PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY:
					return false;
				case PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL:
					return true;
				case -1:
					Logger.info(packageInfo.packageName
							+ "install location is  unspecified.");
					return true;
				default:
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception exception) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
				return true;
			}
		}
		return false;
	}

	// exec the command and return the output in string
	private String execAndReadOutput(String[] cmd) {
		ProcessBuilder builder = new ProcessBuilder(cmd);
		InputStream in = null;
		InputStream err = null;
		Process process = null;
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			process = builder.start();
			err = process.getErrorStream();
			while (true) {
				int read = err.read();
				if (read != -1) {
					bao.write(read);
				} else {
					break;
				}
			}
			bao.write("\n".getBytes());
			in = process.getInputStream();
			while (true) {
				int read = in.read();
				if (read != -1) {
					bao.write(read);
				} else {
					break;
				}
			}
			return new String(bao.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (err != null) {
					err.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (process != null) {
				process.destroy();
			}
		}
	}

	/**
	 * 启动系统安装界面
	 * 
	 * @param apkPath
	 *            待安装apk路径
	 * @return 1 表示执行ACTION_VIEW intent 成功
	 */
	public int installApkViaIntent(String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkPath),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		return 1;
	}

	private int mapInstallErrorCode(String errorCodeExt) {
		int errorCode = -1;
		Logger.warn("install apk errorCode = " + errorCodeExt);
		if (errorCodeExt == null || errorCodeExt.length() == 0) {
			return 0;
		}

		if (errorCodeExt.equalsIgnoreCase("failure")) {
			return -1;
		} else if (errorCodeExt
				.equalsIgnoreCase("install_failed_invalid_apk")) {
			return 4;//"install_failed_invalid_apk";
		} else if (errorCodeExt
				.equalsIgnoreCase("install_failed_insufficient_storage")) {
			return 5;//"install_failed_insufficient_storage";
		} else if (errorCodeExt
				.equalsIgnoreCase("install_failed_missing_shared_library")) {
			return 6;//"install_failed_missing_shared_library";
		} else if (errorCodeExt
				.equalsIgnoreCase("install_failed_container_error")) {
			return 7;//"install_failed_container_error";
		} else if (errorCodeExt
				.equalsIgnoreCase("install_failed_older_sdk")) {
			return 8;//"install_failed_older_sdk";
		} else if (errorCodeExt
				.equalsIgnoreCase("install_failed_shared_user_incompatible")) {
			return 9;//"install_failed_shared_user_incompatible";
		} else if (errorCodeExt
				.equalsIgnoreCase("install_failed_update_incompatible")) {
			return 10;//"install_failed_update_incompatible";
		} else if (errorCodeExt
				.equalsIgnoreCase("install_failed_dexopt")) {
			return 11;//"install_failed_dexopt";
		} else if (errorCodeExt
				.equalsIgnoreCase("install_failed_already_exists")) {
			return 12;//"install_failed_already_exists";
		} else if (errorCodeExt
				.equalsIgnoreCase("install_failed_conflicting_provider")) {
			return 13;//"install_failed_conflicting_provider";
		} else if (errorCodeExt
				.equalsIgnoreCase("install_parse_failed_inconsistent_certificates")) {
			return 14;//"install_parse_failed_inconsistent_certificates";
		} else if (errorCodeExt
				.equalsIgnoreCase("install_parse_failed_manifest_malformed")) {
			return 15;//"install_parse_failed_manifest_malformed";
		} else if (errorCodeExt
				.equalsIgnoreCase("install_parse_failed_unexpected_exception")) {
			return 16;//"install_parse_failed_unexpected_exception";
		} else if (errorCodeExt
				.equalsIgnoreCase("install_parse_failed_no_certificates")) {
			return 17;//"install_parse_failed_no_certificates";
		} else if (errorCodeExt
				.equalsIgnoreCase("install_failed_media_unavailable")) {
			return 30;//"install_failed_media_unavailable";
		} else {
			return errorCode;
		}
	}

	@Override
	public int requestDefaultSmsApp(String packageName) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Intent intent = new Intent(context, ChangeDefaultSMSActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return 0;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
			intent.putExtra("package", packageName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		return 0;
	}

	@Override
	public InstalledApp getDefaultSmsApp() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String defaultApp = Settings.Secure.getString(context.getContentResolver(),
					"sms_default_application");
			String packageName = defaultApp == null ? Telephony.Sms.getDefaultSmsPackage(context)
					: defaultApp;
			InstalledApp record = new InstalledApp();
			record.packageName = packageName;
			record.infoType = AppInfoType.single;
			return record;
		}
		return null;
	}

	@Override
	public InstalledApp loadAppIcon(InstalledApp record) {
		try {
			record.icon = drawableToPngBytes(packageManager.getPackageInfo(record.packageName, 0)
					.applicationInfo.loadIcon(packageManager));
			record.infoType = AppInfoType.pic;
			return record;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return record;
		}
	}

	@Override
	public AppStats getAppSizeSummary(boolean excludeSystemApps) {
		loadLauncherPackages();
		AppStats summary = new AppStats();
		List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
		if (installedPackages != null) {
			for (PackageInfo info : installedPackages) {
				if (!isManageable(info.packageName)
						|| hasSystemFlag(info.applicationInfo.flags) && excludeSystemApps
						|| info.packageName.equals(context.getPackageName())) {
					continue;
				}
				File file = new File(info.applicationInfo.publicSourceDir);
				if (file.exists()) {
					summary.totalSize += file.length();
				}
				if (file.length() != 0L) {
					summary.count++;
				}
			}
		}
		return summary;
	}

	@Override
	public void listAppsPaged(boolean bReturnSystemApp, PageCallback callback) {
		List<PackageInfo> installedPackages = this.packageManager.getInstalledPackages(0);
		if (installedPackages == null) {
			callback.sendPage(0, 0, null);
			return;
		}
		loadLauncherPackages();
		ArrayList<InstalledApp> apps = new ArrayList<InstalledApp>();
		for (PackageInfo info : installedPackages) {
			if (!isManageable(info.packageName) || info.packageName.startsWith("com.cydalin")) {
				continue;
			}
			InstalledApp app = buildAppInfo(info, bReturnSystemApp);
			if (app != null) {
				app.infoType = AppInfoType.list;
				apps.add(app);
			}
		}
		// hand the apps to the callback page by page
		int pageCount = callback.pageCount(apps.size());
		int pageSize = callback.pageSize();
		ArrayList<InstalledApp> page = new ArrayList<InstalledApp>();
		int pageIndex = 0;
		boolean sent = false;
		for (InstalledApp app : apps) {
			page.add(app);
			if (page.size() < pageSize) {
				continue;
			}
			callback.sendPage(pageIndex, pageCount, page.toArray(new InstalledApp[0]));
			page.clear();
			sent = true;
			if (++pageIndex >= pageCount) {
				break;
			}
		}
		if (page.size() > 0) {
			callback.sendPage(pageCount - 1, pageCount, page.toArray(new InstalledApp[0]));
			apps.clear();
			sent = true;
		}
		if (!sent) {
			callback.sendPage(0, pageCount, page.toArray(new InstalledApp[0]));
			apps.clear();
		}
	}

	@Override
	public int launchApp(String packageName) {
		int errorCode = -1;
		try {
			Intent foregroundIntent = new Intent();
			foregroundIntent = packageManager
					.getLaunchIntentForPackage(packageName);
			foregroundIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(foregroundIntent);
			errorCode = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return errorCode;
	}

	@Override
	public void killBackgroundProcess(String processName) {
		if(!processName.equals("com.cydalin.mobilego"))//不要杀死自己的进程了
		activityManager.killBackgroundProcesses(processName);
	}

	@Override
	public InstalledApp getInstalledApp(InstalledApp app,
			boolean withDetails) {
		InstalledApp record = new InstalledApp();
		try {
			PackageInfo info = packageManager.getPackageInfo(
					app.packageName, 0);
			record = buildAppInfo(info, true);
			if (record == null) {// its apk is missing: no details, as for an app not installed
				return new InstalledApp();
			}
			if (withDetails) {
				record = refreshInstalledAppInfo(record);
			} else {
				record.infoType = AppInfoType.list;
			}
		} catch (PackageManager.NameNotFoundException nameNotFoundException) {
			nameNotFoundException.printStackTrace();
		}
		return record;
	}

	public InstalledApp refreshInstalledAppInfo(InstalledApp record) {

		try {
			PackageInfo packageInfo = this.packageManager.getPackageInfo(
					record.packageName, 0);
			PackageInfo permissionsInfo = this.packageManager
					.getPackageInfo(packageInfo.packageName,
							PackageManager.GET_PERMISSIONS);
			if (permissionsInfo.requestedPermissions != null) {
				record.permissions = Arrays
						.asList(permissionsInfo.requestedPermissions);
			}
			record.infoType = AppInfoType.single;
			record.uid = permissionsInfo.applicationInfo.uid;
			CountDownLatch  latch = new CountDownLatch(1);
			// getPackageSizeInfo reports asynchronously; wait for the observer
			Method method = this.packageManager.getClass().getMethod(
					"getPackageSizeInfo", new Class[] { String.class,
							IPackageStatsObserver.class });
			method.invoke(this.packageManager, new Object[] { record.packageName,
					new PackageStatsCallback(this,record,latch) });
			try {
				latch.await();
			} catch (Exception e) {
				e.printStackTrace();
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return record;
	}

	@Override
	public InstalledApp[] listAllApps(boolean bReturnSystemApp) {
		loadLauncherPackages();
		List<PackageInfo> allPackages = this.packageManager
				.getInstalledPackages(0);
		if (allPackages == null) {
			return null;
		}
		int size = allPackages.size();
		ArrayList<InstalledApp> apps = new ArrayList<InstalledApp>();
		for (int i = 0; i < size; i++) {
			PackageInfo info = allPackages.get(i);
			if (isManageable(info.packageName)) {
				InstalledApp app = buildAppInfo(info, bReturnSystemApp);
				if (app != null) {
					if (app.packageName.equalsIgnoreCase(selfPackageName)) {// mobilego's record always is the first one
						apps.add(0, app);
					} else {
						apps.add(app);
					}
				}
			}
		}

		return apps.toArray(new InstalledApp[0]);
	}

	@Override
	public InstalledApp[] listBootApps() {
		Intent intent = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// 通过queryBroadcastReceivers获取到所有开机自启的应用程序信息
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolveInfos = packageManager
				.queryBroadcastReceivers(intent,
						PackageManager.GET_DISABLED_COMPONENTS);
		if (resolveInfos.size() == 0) {
			return null;
		}
		ArrayList<InstalledApp> records = new ArrayList<InstalledApp>();
		for (ResolveInfo resolveInfo : resolveInfos) {
			// 获取到类名和包名
			ComponentName componentName = new ComponentName(
					resolveInfo.activityInfo.packageName,
					resolveInfo.activityInfo.name);
			ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
			boolean isSystem = hasSystemFlag(applicationInfo.flags);
			if (isSystem) {
				continue;
			}
			// 判断该包名对应的应用程序是否被禁用
			int enabledSetting = packageManager
					.getComponentEnabledSetting(componentName);
			// 若状态为禁用则判断下一个包名程序
			if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
				continue;
			}
			InstalledApp bootApp = new InstalledApp();
			bootApp.packageName = applicationInfo.packageName;
			bootApp.infoType = AppInfoType.packagename;
			if(!records.contains(bootApp)){
				records.add(bootApp);
			}
		}
		return records.toArray(new InstalledApp[0]);
	}

	public int moveAppToSd(String packageName) {
		int errorCode = -1;
		PackageManager packageManager = context.getPackageManager();
		boolean parseError = false;
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (Exception ex) {
			Logger.warn("InstalledAppInfoManager::showInstalledAppDetails, getPackageInfo exception: "
					+ ex.toString());
			parseError = true;
		}
		if (parseError) {// try failed, there's no need to go on
			return errorCode;
		}
		if (packageInfo == null) {
			return -1;
		}
		if (isMovable(packageInfo) == false) {
			Logger.warn("InstalledAppInfoManager::app can Not move, packageName: "
					+ packageName);
			return -1;
		}
		if (RootManager.isRootAvailable()) {
			String cmd;
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
				cmd = "pm install -r -f ";
			} else {
				cmd = "pm install -r -s ";
			}
			boolean result = shellCommander.execute(cmd
					+ packageInfo.applicationInfo.publicSourceDir);
			if (result) {
				String errorR = shellCommander.getLastResult();
				errorCode = mapInstallErrorCode(errorR);
			}
		} else {
			return showInstalledAppDetails(packageName);
		}
		return errorCode;
	}

	@Override
	public int installApk(String apkPath, int flags) {
		int errorCode = -1;
		if (!isUnknownSourceInstallAllowed(false)) {
			return errorCode;
		}
		boolean result;
		File file = new File(apkPath);
		String parent = file.getParent();
		if (parent.equalsIgnoreCase(context.getCacheDir().getPath())) {
			this.execAndReadOutput(new String[] { "chmod", "705", parent });
			this.execAndReadOutput(new String[] { "chmod", "604", apkPath });
		}

		if (apkPath.toLowerCase().contains("androiddaemon.apk")) {
			return installApkViaIntent(apkPath);
		} else {
			if (RootManager.isRootAvailable()) {
				String cmd = "";
				String quotedPath = shellQuote(apkPath);
				if (flags == 0) {
					cmd = "pm install ";
					result = shellCommander.execute(cmd + quotedPath);
					if (result) {
						String errorR = shellCommander.getLastResult();
						errorCode = mapInstallErrorCode(errorR);
					}
				} else if (flags == 1) {
					cmd = "pm install -f ";
					result = shellCommander.execute(cmd + quotedPath);
					if (result) {
						String errorR = shellCommander.getLastResult();
						errorCode = mapInstallErrorCode(errorR);
					}
				} else if (flags == 2) {
					cmd = "pm install -s ";
					result = shellCommander.execute(cmd + quotedPath);
					if (result) {
						String errorR = shellCommander.getLastResult();
						errorCode = mapInstallErrorCode(errorR);
					}
				} else {
					cmd = "pm install ";
					result = shellCommander.execute(cmd + quotedPath);
					if (result) {
						String errorR = shellCommander.getLastResult();
						errorCode = mapInstallErrorCode(errorR);
					}
				}
				if(result == true){
					return errorCode;
				}
			}
		}
		return installApkViaIntent(apkPath);
	}

	@Override
	public int uninstallApp(String packageName) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, 0);
			boolean isSys = false;
			if (packageInfo != null) {
				isSys = hasSystemFlag(packageInfo.applicationInfo.flags);
			}
			if (RootManager.isRootAvailable()) {
				int errorCode = -1;
				if (isSys) {
					errorCode = this.uninstallPackage(packageInfo);
					return errorCode;
				}
				boolean result = shellCommander.execute("pm uninstall "
						+ packageName);
				if (result) {
					errorCode = 0;
					return errorCode;
				}
			} else {
				if (isSys) {
					return 18;//uninstall system app for unroot;// 未root不允许卸载系统程序
				}
			}
			return startUninstallIntent(packageName);			
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public int freeStorage() {
		CountDownLatch  latch = new CountDownLatch(1);
		try {

			Method method = this.packageManager.getClass().getMethod(
					"freeStorageAndNotify", new Class[] { long.class,
							IPackageDataObserver.class });
			method.invoke(this.packageManager, new Object[] { Long.MAX_VALUE,
					new PackageDataCallback(this,latch) });
			latch.await();
			return 0;
		} catch (Exception ex) {
			return -1;
		}
	}

	@Override
	public int clearAppData(String packageName) {
		boolean result = shellCommander.execute("pm clear " + shellQuote(packageName));
		if (result) {
			return 0;
		} else {
			result = RootManager.runCommand(RootManager.getShell(), "pm clear "
					+ shellQuote(packageName)) == 0;
			if (result) {
				return 0;
			}
		}
		return -1;
	}

	@Override
	public int getBrowserHistoryCount() {
		int result;
		Uri bookmarksUri = Uri.parse("content://browser/bookmarks");
		try {
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(bookmarksUri, null, "bookmark = 0",
					null, null);
			result = cursor.getCount();
			cursor.close();
			return result;
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}

	@Override
	public int clearBrowserHistory() {
		try {
			Uri bookmarksUri = Uri.parse("content://browser/bookmarks");
			ContentResolver resolver = context.getContentResolver();
			resolver.delete(bookmarksUri, "bookmark = 0"
					, null);
			return 0;
		} catch (Exception e) {

		}
		return -1;
	}

	// wraps a value in single quotes so the shell passes it as one literal argument
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

	private void openSecuritySettings() {
		String action = null;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			action = Settings.ACTION_APPLICATION_SETTINGS;
		} else {
			action = Settings.ACTION_SECURITY_SETTINGS;
		}
		Intent intent = new Intent();
		intent.setAction(action);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private boolean isManageable(String packageName) {
		try {
			ApplicationInfo applicationInfo = context.getPackageManager()
					.getApplicationInfo(packageName, 0);
			int applicationFlags = applicationInfo.flags;
			boolean isSys = ((applicationFlags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
					|| ((applicationFlags & ApplicationInfo.FLAG_SYSTEM) != 0);
			if (!isSys) {// 非系统程序
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (launcherPackages == null) {
			return true;
		}
		if (packageName == null){
			return false;
		}
		int size = launcherPackages.size();
		for (int i = 0; i < size; i++) {
				if (((String) launcherPackages.get(i))
						.equalsIgnoreCase(packageName)) {// 如果不与启动的包名一致，都返回false
					return true;
				}
		}
		return false;
	}

	// removes the apk and its odex file, remounting /system first if it is read-only
	private boolean removeSystemFiles(String apkPath) {
		boolean result = false;
		String name = apkPath.substring(0, apkPath.lastIndexOf("."));
		String file = name + ".odex";
		File sysFile = new File("/system");
		if (!sysFile.canWrite()) {
			result = shellCommander.remountSystem(false);
			if (!result) {
				return false;
			}
		}
		File odexFile = new File(file);
		if (odexFile.exists()) {
			shellCommander.execute("chmod 777 " + file);
			result = shellCommander.execute("rm " + file);
			if (!result) {
				return false;
			}
		}
		File apkFile = new File(apkPath);
		if (apkFile.exists()) {
			shellCommander.execute("chmod 777 " + apkPath);
			result = shellCommander.execute("rm " + apkPath);
			if (!result) {
				return false;
			}
		}
		return result;
	}

	private int uninstallPackage(PackageInfo packageInfo) {
		int errorCode = -1;
		boolean result = true;
		String apkPath = packageInfo.applicationInfo.publicSourceDir;
		if (apkPath.startsWith("/system/app")) {

			result = removeSystemFiles(apkPath);
			if (result) {
				errorCode = 0;
			} else {
				errorCode = 19;//"delete system file failed";
			}

		} else if (apkPath.startsWith("/data/cust/app")) {
			result = shellCommander
					.execute("mount -o,remount -t yaffs2 /dev/block/mtdblock0 /cust_backup");
			if (!result) {
				errorCode = 20;//"remount block failed";
			} else {
				errorCode = 0;
				File file = new File(apkPath);
				if (file.exists()) {
					shellCommander.execute("chmod 777 " + apkPath);
					result = shellCommander.execute("rm " + apkPath);
					if (!result) {
						errorCode = 19;//"delete system file failed";
					}
				}
			}
		} else if (apkPath.startsWith("/data/app")){
			result = shellCommander
					.execute("pm uninstall " + packageInfo.packageName);
			if(result){
				errorCode = 0;
			}else{
				errorCode = startUninstallIntent(packageInfo.packageName);
			}
		}
		return errorCode;
	}

	private int startUninstallIntent(String packageName) {
		Uri packageUri = Uri.parse("package:" + packageName);
		Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return 2;
	}

	private int showInstalledAppDetails(String packageName) {
		Intent intent = new Intent();
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.fromParts("package", packageName, null));
		} else {
			String extraName = sdkVersion == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName";
			intent.setAction(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra(extraName, packageName);
		}
		context.startActivity(intent);
		return 3;
	}


	@Override
	public int disableAppReceivers(String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_BOOT_COMPLETED);
			// 通过queryBroadcastReceivers获取到所有开机自启的应用程序信息
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> resolveInfos = packageManager
					.queryBroadcastReceivers(intent,
							PackageManager.GET_DISABLED_COMPONENTS);
			List<String> disableReceiverList = new ArrayList<String>();
			for (ResolveInfo resolveInfo : resolveInfos) {
				// 获取应用程序所在的包名
				String oldPackageName = resolveInfo.activityInfo.applicationInfo.packageName;
				if (!oldPackageName.equalsIgnoreCase(packageName)) {
					continue;
				}
				// 获取到类名和包名
				ComponentName componentName = new ComponentName(
						resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name);
				// 判断该包名对应的应用程序是否被禁用
				int enabledSetting = packageManager
						.getComponentEnabledSetting(componentName);
				// 若状态为禁用则判断下一个包名程序
				if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
				} else {
					disableReceiverList.add(componentName.getClassName());
				}
			}
			if (disableReceiverList.size() > 0) {
				Iterator<String> iter = disableReceiverList.iterator();
				String className;
				while (iter.hasNext()) {
					 className = iter.next().toString();
					 boolean result = shellCommander.execute(String.format(
								"pm disable '%s/%s'", packageName,
								className));
					if (!result) {
						if (RootManager.runCommand(RootManager.getShell(),
								String.format("pm disable '%s/%s'",
										packageName, className)) != 0) {
							return -1;
						}
					}
				}
			}
			return 0;
		} catch (Exception ex) {
			return -1;
		}
	}

	@Override
	public boolean isPackageInstalled(String packageName) {
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> allInstalledPackages = packageManager
				.getInstalledPackages(0);
		List<String> installedPackages = new ArrayList<String>();
		for (PackageInfo packageInfo : allInstalledPackages) {
			installedPackages.add(packageInfo.packageName);
		}
		return installedPackages.contains(packageName);
	}

	@Override
	public String getInstallErrorMessage(int error) {
		String message;
		switch (error) {
		case -1:
			return "unknow failed";
		case 1:
			message = "app install confirm on phone";
			break;
		case 2:
			message = "app uninstall confirm on phone";
			break;
		case 3:
			message = "app move confirm on phone";
			break;
		case 4:
			return "install_failed_invalid_apk";
		case 5:
			return "install_failed_insufficient_storage";
		case 6:
			return "install_failed_missing_shared_library";
		case 7:
			return "install_failed_container_error";
		case 8:
			return "install_failed_older_sdk";
		case 9:
			return "install_failed_shared_user_incompatible";
		case 10:
			return "install_failed_update_incompatible";
		case 11:
			return "install_failed_dexopt";
		case 12:
			return "install_failed_already_exists";
		case 13:
			return "install_failed_conflicting_provider";
		case 14:
			return "install_parse_failed_inconsistent_certificates";
		case 15:
			return "install_parse_failed_manifest_malformed";
		case 16:
			return "install_parse_failed_unexpected_exception";
		case 17:
			return "install_parse_failed_no_certificates";
		case 18:
			return "uninstall system app for unroot";
		case 19:
			return "delete system file failed";
		case 20:
			return "remount block failed";
		case 30:
			return "install_failed_media_unavailable";
		default:
			return "unknow failed";
		}
		ScreenWakeHelper.startScreenWake();
		return message;
	}

	@Override
	public InstalledApp[] listAppsWithSize() {
		PackageManager pm = context.getPackageManager();
		ArrayList<InstalledApp> array = new ArrayList<InstalledApp>();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		int size = packages.size();
		for (int i = 0; i < size; i++) {
			PackageInfo pInfo = packages.get(i);
			InstalledApp app = new InstalledApp();
			app.packageName  = pInfo.packageName;
			app = getInstalledApp(app, true);
			if (app.cacheSize!=null) {
				array.add(app);
				Long.parseLong(app.cacheSize); 
				Logger.debug("package=" + app.packageName + "  size="
					+ app.cacheSize);
			}
		}
		return array.toArray(new InstalledApp[0]);
	}
	
	@Override
	public InstalledApp[] listBrowsers() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.baidu.com")); 
		intent.setComponent(null);		
		PackageManager pMgr = context.getPackageManager();  
		List<ResolveInfo> lst = pMgr.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);  
		ArrayList<InstalledApp> array = new ArrayList<InstalledApp>();
        for (ResolveInfo info : lst) {     
        	InstalledApp tempContactRecord = new InstalledApp(); 
			tempContactRecord.packageName  = info.activityInfo.packageName;
			tempContactRecord = getInstalledApp(tempContactRecord, true);
			Logger.debug("browser=" + tempContactRecord.packageName);
			if(tempContactRecord.dataSize!=null){
				array.add(tempContactRecord);
			}
        }  
		return array.toArray(new InstalledApp[0]);
	}

}
