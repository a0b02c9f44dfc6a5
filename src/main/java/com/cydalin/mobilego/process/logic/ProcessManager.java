package com.cydalin.mobilego.process.logic;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * The phone's running app processes: lists them and kills those in the background. Each process
 * is one line "name:pid".
 */
public class ProcessManager {
	private static ProcessManager instance;
	private final Context context;
	private final ActivityManager activityManager;

	private ProcessManager(Context context) {
		this.context = context;
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	public static synchronized ProcessManager getInstance(Context context) {
		if (instance == null || instance.context != context) {
			instance = new ProcessManager(context);
		}
		return instance;
	}

	public String listProcesses() {
		StringBuilder out = new StringBuilder();
		for (ActivityManager.RunningAppProcessInfo info : processes()) {
			out.append(info.processName).append(':').append(info.pid).append('\n');
		}
		return out.toString();
	}

	/**
	 * Kills the background processes of every running app but this one; gives the ones killed.
	 */
	public String killProcesses() {
		StringBuilder out = new StringBuilder();
		for (ActivityManager.RunningAppProcessInfo info : processes()) {
			if (info.processName.equals(context.getPackageName())) {
				continue;
			}
			String[] packages = info.pkgList == null ? new String[] { info.processName } : info.pkgList;
			for (String packageName : packages) {
				activityManager.killBackgroundProcesses(packageName);
			}
			out.append(info.processName).append(':').append(info.pid).append('\n');
		}
		return out.toString();
	}

	private List<ActivityManager.RunningAppProcessInfo> processes() {
		List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
		return list == null ? java.util.Collections.<ActivityManager.RunningAppProcessInfo>emptyList() : list;
	}
}
