package com.cydalin.mobilego.convert;

import java.io.File;
import java.io.IOException;

/**
 * Creates and deletes the receiver's marker and config files.
 */
public class FileHelper {

	/**
	 * Creates the file and its folders; 0 when it is there afterwards, -1 when it could not be made.
	 */
	public static int createFile(String path) {
		File file = new File(path);
		try {
			file.getParentFile().mkdirs();
			return file.createNewFile() || file.isFile() ? 0 : -1;
		} catch (IOException e) {
			return -1;
		}
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
