package com.cydalin.mobilego.daemon.log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells media files by their file name extension.
 */
public class MediaTypes {
	private static final Set<String> IMAGE = new HashSet<String>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"));
	private static final Set<String> AUDIO = new HashSet<String>(Arrays.asList("mp3", "wav", "ogg", "m4a", "aac", "amr", "flac", "mid", "wma"));
	private static final Set<String> VIDEO = new HashSet<String>(Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov", "wmv", "m4v"));

	public static boolean isImage(String path) {
		return IMAGE.contains(extension(path));
	}

	public static boolean isAudio(String path) {
		return AUDIO.contains(extension(path));
	}

	public static boolean isVideo(String path) {
		return VIDEO.contains(extension(path));
	}

	private static String extension(String path) {
		int dot = path == null ? -1 : path.lastIndexOf('.');
		return dot < 0 ? "" : path.substring(dot + 1).toLowerCase();
	}
}
