/*
 * Runs once when the process starts, before any component. It initializes app-wide services, keeps
 * the application in a static field for code that has no Context, turns on tagged logging and
 * starts Flurry analytics.
 */
package com.cydalin.mobilego;

import android.app.Application;
import android.content.Context;

import com.flurry.android.FlurryAgent;

import lib.log.util.LogConfig;

public class MGCApplication extends Application {
	public static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		AppInitializer.getInstance().init(this);
		appContext = this;
		// If application is with log, set this value to true.
		LogConfig.init(true, "[MGC]");

		new FlurryAgent.Builder()
				.withLogEnabled(true)
				.build(this, "YOUR_FLURRY_API_KEY");
	}
}
