/*
 * Builds a new WallpaperHandler from the given context on every call; ProviderRegistry caches the
 * result.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.Context;

import com.cydalin.mobilego.daemon.target.WallpaperProvider;

public class WallpaperProviderFactory {
	public static WallpaperProvider create(Context appContext) {
		return new WallpaperHandler(appContext);
	}
}
