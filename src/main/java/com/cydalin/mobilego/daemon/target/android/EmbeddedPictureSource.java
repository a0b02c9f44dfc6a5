/*
 * Reads the picture embedded in a media file through MediaMetadataRetriever.getEmbeddedPicture and
 * decodes those bytes into a Bitmap. A file with no picture, or any exception on the way, yields
 * null, and the retriever is released in every case. getMimeType returns null, so ThumbnailCreator
 * compresses the result as JPEG.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.cydalin.mobilego.daemon.target.MmsPartInfo;

class EmbeddedPictureSource implements ThumbnailSource {
	final ThumbnailCreator owner;

	EmbeddedPictureSource(ThumbnailCreator context) {
		this.owner = context;
	}

	@Override
	public Bitmap decodeThumbnail(MmsPartInfo item) {

		Bitmap b = null;
		MediaMetadataRetriever retriever = null;
		String path = item.path;
		try {
			retriever = new MediaMetadataRetriever();

			retriever.setDataSource(path);
			byte[] data = retriever.getEmbeddedPicture();
			if (data != null) {
				b = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (NullPointerException e) {
			 
		} catch (Exception e) {
			
		} finally {
			if (retriever != null)
				try { retriever.release(); } catch (java.io.IOException e) { }
		}
		return b;
	}

	@Override
	public String getMimeType() {
			return null;
	}
}
