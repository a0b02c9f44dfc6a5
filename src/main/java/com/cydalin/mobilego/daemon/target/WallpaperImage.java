package com.cydalin.mobilego.daemon.target;

/**
 * A wallpaper: the home and lock-screen image paths to set, or the current images as Base64 PNG.
 */
public class WallpaperImage implements DataRecord {
	public String path;
	public String name;
	public String preview;
	public String builtInPreview;
}
