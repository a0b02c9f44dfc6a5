package com.cydalin.mobilego.daemon.target.android;

import android.content.Context;

import com.cydalin.mobilego.daemon.target.NotifyManager;

/**
 * The notification module's store: its handler asks for it and calls nothing on it.
 */
public class AndroidNotifyManager implements NotifyManager {
	private final Context context;

	public AndroidNotifyManager(Context context) {
		this.context = context;
	}
}
