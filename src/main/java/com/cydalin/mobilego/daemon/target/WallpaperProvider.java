package com.cydalin.mobilego.daemon.target;

import java.io.IOException;

/**
 * The wallpaper module's data layer.
 */
public interface WallpaperProvider {
	WallpaperImage getWallpaper();

	boolean setWallpaper(String homeImagePath, String lockImagePath) throws IOException;
}
