package com.cydalin.mobilego.daemon.target.android;

import android.content.Context;

import com.cydalin.mobilego.daemon.target.FolderQuery;

/**
 * The notification module's store: its handler asks for it and calls nothing on it.
 */
public class FolderQueryHandler implements FolderQuery {
	private final Context context;

	public FolderQueryHandler(Context context) {
		this.context = context;
	}
}
