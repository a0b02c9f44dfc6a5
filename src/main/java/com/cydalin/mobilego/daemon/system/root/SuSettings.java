package com.cydalin.mobilego.daemon.system.root;

import android.content.Context;

/**
 * The app's su state ("1" once su was asked for and not yet granted), kept in its preferences.
 */
public class SuSettings {
	private final Context context;

	public SuSettings(Context context) {
		this.context = context;
	}

	public void setSuState(String state) {
		context.getSharedPreferences("su", Context.MODE_PRIVATE).edit().putString("state", state).apply();
	}
}
