package com.cydalin.mobilego.convert;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * File and path helpers of the FETCH_PATH receiver.
 */
public class FileUtils {

	public static boolean exists(String path) {
		return getFile(path).exists();
	}

	public static File getFile(String path) {
		return new File(path);
	}

	public static String readString(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public static void writeString(String content, String path) throws IOException {
		Files.write(getFile(path).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * The file path behind a uri: a file uri's own path, or the _data column of a content uri's
	 * row; null when the provider holds none.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try (Cursor cursor = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null)) {
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}
}
