/*
 * Stand-in for the media provider's file scan (the "scan_file" call that MediaScannerConnection
 * makes on the media authority), part of the SystemProvider stand-in. It files an existing file
 * under the media store table its extension names (audio, video, images, else files) with the
 * columns a scan fills from the file itself, or updates the row that already has its path, and
 * answers the row's uri; a missing file gets no uri.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class MediaFileScanner {
	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();
	static {
		String[] pairs = { "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "ogg", "audio/ogg", "wav",
				"audio/x-wav", "flac", "audio/flac", "amr", "audio/amr", "mp4", "video/mp4", "3gp", "video/3gpp", "mkv",
				"video/x-matroska", "webm", "video/webm", "avi", "video/avi", "jpg", "image/jpeg", "jpeg", "image/jpeg",
				"png", "image/png", "gif", "image/gif", "bmp", "image/bmp", "webp", "image/webp" };
		for (int i = 0; i < pairs.length; i += 2) {
			MIME_TYPES.put(pairs[i], pairs[i + 1]);
		}
	}

	private MediaFileScanner() {
	}

	static Bundle scan(ContentProvider provider, String path) {
		Bundle out = new Bundle();
		File file = new File(path);
		if (!file.isFile()) {
			return out;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String mimeType = dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
		String kind = mimeType == null ? "file" : mimeType.startsWith("image/") ? "images" : mimeType.substring(0, 5);
		Uri table = Uri.parse("content://media/external/" + kind + (mimeType == null ? "" : "/media"));
		ContentValues values = new ContentValues();
		values.put("_data", path);
		values.put("_display_name", name);
		values.put("title", dot < 0 ? name : name.substring(0, dot));
		values.put("_size", file.length());
		values.put("mime_type", mimeType);
		values.put("date_added", System.currentTimeMillis() / 1000);
		values.put("date_modified", file.lastModified() / 1000);
		if ("audio".equals(kind)) {
			values.put("is_music", 1);
		} else {
			values.put("bucket_id", String.valueOf(file.getParent().toLowerCase(Locale.ROOT).hashCode()));
			values.put("bucket_display_name", file.getParentFile().getName());
		}
		Uri uri;
		try (Cursor row = provider.query(table, new String[] { "_id" }, "_data=?", new String[] { path }, null)) {
			uri = row.moveToFirst() ? ContentUris.withAppendedId(table, row.getLong(0)) : null;
		}
		if (uri == null) {
			uri = provider.insert(table, values);
		} else {
			provider.update(uri, values, null, null);
		}
		out.putParcelable(Intent.EXTRA_STREAM, uri);
		return out;
	}
}
