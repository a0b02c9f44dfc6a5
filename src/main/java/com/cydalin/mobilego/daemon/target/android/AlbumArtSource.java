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
			// setMode, MODE_GET_METADATA_ONLY (1) and extractAlbumArt are hidden platform members of
			// the old API levels, so they are reached by reflection.
			retriever.getClass().getMethod("setMode", int.class).invoke(retriever, 1);
			retriever.setDataSource(path);
			byte[] data = (byte[]) retriever.getClass().getMethod("extractAlbumArt").invoke(retriever);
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

	/**
	 * Null makes the creator encode as JPEG.
	 */
	@Override
	public String getMimeType() {
			return null;
	}
}
