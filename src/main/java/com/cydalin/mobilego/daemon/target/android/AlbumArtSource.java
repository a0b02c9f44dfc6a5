package com.cydalin.mobilego.daemon.target.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.cydalin.mobilego.daemon.target.MmsPartInfo;

class AlbumArtSource implements ThumbnailSource {
	final ThumbnailCreator owner;

	AlbumArtSource(ThumbnailCreator context) {
		this.owner = context;
	}

	@Override
	public Bitmap decodeThumbnail(MmsPartInfo item) {

		Bitmap b = null;
		MediaMetadataRetriever retriever = null;
		String path = item.path;
		try {
			retriever = new MediaMetadataRetriever();
			// Metadata-only mode, for older platforms; decoding errors yield null.
			retriever.setMode(MediaMetadataRetriever.MODE_GET_METADATA_ONLY);
			retriever.setDataSource(path);
			byte[] data = retriever.extractAlbumArt();
			if (data != null) {
				b = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (NullPointerException e) {
			 
		} catch (Exception e) {
			

		} finally {
			if (retriever != null)
				retriever.release();
		}
		return b;
	}

	/**
	 * Null makes the creator encode as JPEG.
	 */
	@Override
	public String getMimeType() {
			return null;
	}
}
