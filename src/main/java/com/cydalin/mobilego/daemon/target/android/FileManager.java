package com.cydalin.mobilego.daemon.target.android;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's files as the file module sees them.
 */
public class FileManager {
	/**
	 * Files to delete when the daemon stops.
	 */
	public static List<File> wipeFiles = new ArrayList<File>();
}
