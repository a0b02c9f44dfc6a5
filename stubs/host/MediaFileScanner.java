/*
 * Stand-in for the media provider's file scan (the "scan_file" call that MediaScannerConnection
 * makes on the media authority), part of the SystemProvider stand-in. It files an existing file
 * in the files table with the media type its extension names (audio, video, images, else none)
 * and the columns a scan fills from the file itself, or updates the row that already has its
 * path, and answers the row's uri under its type; a missing file gets no uri. Duration (ms), width
 * and height (and a video's resolution, "WxH") are what the metadata-extractor package reads from
 * the file; a column it reads nothing for stays empty.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Files.FileColumns;

import com.drew.imaging.ImageMetadataReader;
import com.drew.lang.Rational;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.avi.AviDirectory;
import com.drew.metadata.bmp.BmpHeaderDirectory;
import com.drew.metadata.gif.GifHeaderDirectory;
import com.drew.metadata.jpeg.JpegDirectory;
import com.drew.metadata.mov.QuickTimeDirectory;
import com.drew.metadata.mov.media.QuickTimeVideoDirectory;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.mp4.media.Mp4VideoDirectory;
import com.drew.metadata.png.PngDirectory;
import com.drew.metadata.wav.WavDirectory;
import com.drew.metadata.webp.WebpDirectory;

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
		Uri files = Uri.parse("content://media/external/file");
		ContentValues values = new ContentValues();
		values.put(FileColumns.MEDIA_TYPE, "audio".equals(kind) ? FileColumns.MEDIA_TYPE_AUDIO : "video".equals(kind)
				? FileColumns.MEDIA_TYPE_VIDEO : "images".equals(kind) ? FileColumns.MEDIA_TYPE_IMAGE : FileColumns.MEDIA_TYPE_NONE);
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
		readMetadata(file, values);
		if ("video".equals(kind) && values.containsKey("width")) {
			values.put("resolution", values.get("width") + "x" + values.get("height"));
		}
		long id;
		try (Cursor row = provider.query(files, new String[] { "_id" }, "_data=?", new String[] { path }, null)) {
			id = row.moveToFirst() ? row.getLong(0) : -1;
		}
		if (id < 0) {
			id = ContentUris.parseId(provider.insert(files, values));
		} else {
			provider.update(ContentUris.withAppendedId(files, id), values, null, null);
		}
		out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(table, id));
		return out;
	}

	private static void readMetadata(File file, ContentValues values) {
		Metadata m;
		try {
			m = ImageMetadataReader.readMetadata(file);
		} catch (Exception e) { // a format the package does not read
			return;
		}
		duration(values, m.getFirstDirectoryOfType(WavDirectory.class), WavDirectory.TAG_DURATION);
		duration(values, m.getFirstDirectoryOfType(AviDirectory.class), AviDirectory.TAG_DURATION);
		duration(values, m.getFirstDirectoryOfType(Mp4Directory.class), Mp4Directory.TAG_DURATION_SECONDS);
		duration(values, m.getFirstDirectoryOfType(QuickTimeDirectory.class), QuickTimeDirectory.TAG_DURATION_SECONDS);
		size(values, m.getFirstDirectoryOfType(AviDirectory.class), AviDirectory.TAG_WIDTH, AviDirectory.TAG_HEIGHT);
		size(values, m.getFirstDirectoryOfType(Mp4VideoDirectory.class), Mp4VideoDirectory.TAG_WIDTH, Mp4VideoDirectory.TAG_HEIGHT);
		size(values, m.getFirstDirectoryOfType(QuickTimeVideoDirectory.class), QuickTimeVideoDirectory.TAG_WIDTH,
				QuickTimeVideoDirectory.TAG_HEIGHT);
		size(values, m.getFirstDirectoryOfType(PngDirectory.class), PngDirectory.TAG_IMAGE_WIDTH, PngDirectory.TAG_IMAGE_HEIGHT);
		size(values, m.getFirstDirectoryOfType(JpegDirectory.class), JpegDirectory.TAG_IMAGE_WIDTH, JpegDirectory.TAG_IMAGE_HEIGHT);
		size(values, m.getFirstDirectoryOfType(GifHeaderDirectory.class), GifHeaderDirectory.TAG_IMAGE_WIDTH,
				GifHeaderDirectory.TAG_IMAGE_HEIGHT);
		size(values, m.getFirstDirectoryOfType(BmpHeaderDirectory.class), BmpHeaderDirectory.TAG_IMAGE_WIDTH,
				BmpHeaderDirectory.TAG_IMAGE_HEIGHT);
		size(values, m.getFirstDirectoryOfType(WebpDirectory.class), WebpDirectory.TAG_IMAGE_WIDTH, WebpDirectory.TAG_IMAGE_HEIGHT);
	}

	/** The package gives a duration as seconds (a Rational) or as its "hh:mm:ss" text; the column holds ms. */
	private static void duration(ContentValues values, Directory dir, int tag) {
		Object value = dir == null ? null : dir.getObject(tag);
		if (value instanceof Rational) {
			values.put("duration", Math.round(((Rational) value).doubleValue() * 1000));
		} else if (value instanceof String && ((String) value).matches("\\d+:\\d\\d:\\d\\d")) {
			String[] hms = ((String) value).split(":");
			values.put("duration", (Long.parseLong(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2])) * 1000);
		}
	}

	private static void size(ContentValues values, Directory dir, int width, int height) {
		if (dir != null && dir.getInteger(width) != null && dir.getInteger(height) != null) {
			values.put("width", dir.getInteger(width));
			values.put("height", dir.getInteger(height));
		}
	}
}
