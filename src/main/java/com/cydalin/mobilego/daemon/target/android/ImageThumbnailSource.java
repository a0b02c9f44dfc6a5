/*
 * Decodes an image file into a thumbnail Bitmap with SampledBitmapLoader, aiming at the part's
 * width, or 96 when width or height is missing. A bounds-only decode first stores the file's MIME
 * type, which getMimeType returns until the next decodeThumbnail call.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydalin.mobilego.daemon.target.MmsPartInfo;

import java.io.File;

class ImageThumbnailSource implements ThumbnailSource {
	final ThumbnailCreator owner;

	ImageThumbnailSource(ThumbnailCreator context) {
		this.owner = context;
		this.mimeType=null;
	}

	@Override
	public Bitmap decodeThumbnail(MmsPartInfo item) {
		final int SMALL_THUMBNAIL_SIZE = 96;
		String path = item.path;
		int expectedSize = SMALL_THUMBNAIL_SIZE;
		// A non-numeric width or height throws NumberFormatException out of this method before any
		// decoding.
		if (item.width != null&&item.height != null) {
			int width=Integer.valueOf(item.width);
			Integer.valueOf(item.height); // 高度只做格式校验
			expectedSize =width;
		}
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, ops);
		this.mimeType=ops.outMimeType;
		Bitmap bitmap = null;
		try {
			SampledBitmapLoader loader = new SampledBitmapLoader(new File(path), expectedSize);
			bitmap = loader.getBitmap();
		} catch (Exception ex) {

		}
		return bitmap;
	}
	public String mimeType;

	@Override
	public String getMimeType() {
			return this.mimeType;
	}
}
