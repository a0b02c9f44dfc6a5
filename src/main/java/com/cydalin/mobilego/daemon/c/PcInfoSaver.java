package com.cydalin.mobilego.daemon.c;

import android.content.Context;

import com.cydalin.mobilego.daemon.target.PcInfo;

/**
 * Keeps the details of the desktop that connected last in the app's private preferences
 * ("pcinfo"), where the name is stored under "name".
 */
public class PcInfoSaver {
	private final Context context;

	public PcInfoSaver(Context context) {
		this.context = context;
	}

	public void save(PcInfo pcInfo) {
		context.getSharedPreferences("pcinfo", Context.MODE_PRIVATE).edit().putString("name", pcInfo.name).commit();
	}
}
