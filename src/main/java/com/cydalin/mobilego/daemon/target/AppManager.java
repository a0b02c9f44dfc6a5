package com.cydalin.mobilego.daemon.target;

/**
 * The installed apps of the phone (InstalledAppManager). An int result is 0 on success, else a
 * code getInstallErrorMessage explains.
 */
public interface AppManager {
	boolean isUnknownSourceInstallAllowed(boolean showSettings);

	InstalledApp getRunningApp();

	int requestDefaultSmsApp(String packageName);

	InstalledApp getDefaultSmsApp();

	InstalledApp loadAppIcon(InstalledApp record);

	AppStats getAppSizeSummary(boolean excludeSystemApps);

	void listAppsPaged(boolean bReturnSystemApp, PageCallback callback);

	int launchApp(String packageName);

	void killBackgroundProcess(String processName);

	InstalledApp getInstalledApp(InstalledApp app, boolean withDetails);

	InstalledApp[] listAllApps(boolean bReturnSystemApp);

	InstalledApp[] listBootApps();

	int moveAppToSd(String packageName);

	int installApk(String apkPath, int flags);

	int uninstallApp(String packageName);

	int freeStorage();

	int clearAppData(String packageName);

	int getBrowserHistoryCount();

	int clearBrowserHistory();

	int disableAppReceivers(String packageName);

	boolean isPackageInstalled(String packageName);

	String getInstallErrorMessage(int error);

	InstalledApp[] listAppsWithSize();

	InstalledApp[] listBrowsers();
}
