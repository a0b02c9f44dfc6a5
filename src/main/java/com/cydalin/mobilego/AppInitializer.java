package com.cydalin.mobilego;

import android.app.Application;

/**
 * Holds the application for the shared services it sets up before any component runs.
 */
public class AppInitializer {
	private static AppInitializer instance;
	private Application application;

	public static synchronized AppInitializer getInstance() {
		if (instance == null) {
			instance = new AppInitializer();
		}
		return instance;
	}

	public void init(Application application) {
		this.application = application;
	}
}
