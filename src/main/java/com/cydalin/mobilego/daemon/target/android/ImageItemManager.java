package com.cydalin.mobilego.daemon.target.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cydalin.mobilego.daemon.target.MediaRecord;
import com.cydalin.mobilego.daemon.target.PageCallback;
import com.cydalin.mobilego.daemon.target.CursorReader;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.ImageItem;
import com.cydalin.mobilego.daemon.target.ImageLibrary;

import java.io.File;

/**
 * The image store over MediaStore.Images; deleting an image also deletes its thumbnails.
 */
public class ImageItemManager extends MediaItemManager implements ImageLibrary {
	private static final String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.TITLE,
		MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.SIZE };

	public ImageItemManager(Context context) {
		super(context);
	}

	@Override
	public Uri getContentUri() {
		return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	private CursorReader reader(final Uri uri) {
		return new CursorReader() {
			@Override
			public Cursor openCursor() {
				return contentResolver.query(uri, projection, null, null, MediaStore.Images.Media.TITLE);
			}

			@Override
			public DataRecord readRecord(Cursor cursor) {
				ImageItem image = new ImageItem();
				image.setRowId(cursor.getLong(0));
				image.title = cursor.getString(1);
				image.path = cursor.getString(2);
				if (image.title == null && image.path != null) {
					image.title = getBaseName(image.path);
				}
				image.sizeText = cursor.getString(3);
				return image;
			}
		};
	}

	@Override
	public ImageItem getItem(Uri uri) {
		DataRecord[] images = readAll(reader(uri), new ImageItem[0]);
		return images == null ? null : (ImageItem) images[0];
	}

	@Override
	public MediaRecord[] getAllItems() {
		return (MediaRecord[]) readAll(reader(getContentUri()), new ImageItem[0]);
	}

	@Override
	public void listItems(PageCallback cb) {
		readInBatches(cb, reader(getContentUri()), new ImageItem[0]);
	}

	@Override
	protected int deleteRelated(MediaRecord item) {
		Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
		String where = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";
		String[] args = { item.getId() };
		Cursor cursor = contentResolver.query(uri, new String[] { MediaStore.Images.Thumbnails.DATA }, where, args, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (cursor.getString(0) != null) {
					new File(cursor.getString(0)).delete();
				}
			}
			cursor.close();
		}
		return contentResolver.delete(uri, where, args);
	}
}
