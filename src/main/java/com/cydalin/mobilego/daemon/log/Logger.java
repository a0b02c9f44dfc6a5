package com.cydalin.mobilego.daemon.log;

import android.util.Log;

import lib.log.util.LogConfig;

/**
 * The daemon's log, written to the system log under the tag LogConfig sets, while it is enabled.
 */
public class Logger {

	public static void debug(String msg) {
		if (LogConfig.enabled) {
			Log.d(LogConfig.tag, msg);
		}
	}

	public static void debug(String msg, Throwable t) {
		if (LogConfig.enabled) {
			Log.d(LogConfig.tag, msg, t);
		}
	}

	public static void d(String msg) {
		debug(msg);
	}

	public static void log(String msg) {
		if (LogConfig.enabled) {
			Log.v(LogConfig.tag, msg);
		}
	}

	public static void info(String msg) {
		if (LogConfig.enabled) {
			Log.i(LogConfig.tag, msg);
		}
	}

	public static void warn(String msg) {
		if (LogConfig.enabled) {
			Log.w(LogConfig.tag, msg);
		}
	}

	public static void error(String msg) {
		if (LogConfig.enabled) {
			Log.e(LogConfig.tag, msg);
		}
	}

	public static void error(String msg, Throwable t) {
		if (LogConfig.enabled) {
			Log.e(LogConfig.tag, msg, t);
		}
	}
}
