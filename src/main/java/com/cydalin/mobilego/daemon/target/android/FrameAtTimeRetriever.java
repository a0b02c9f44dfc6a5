/*
 * Makes a video thumbnail with the public MediaMetadataRetriever.getFrameAtTime and returns null
 * when the source is rejected or the method is missing.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.cydalin.mobilego.daemon.target.MmsPartInfo;

class FrameAtTimeRetriever extends VideoFrameSourceBase implements ThumbnailSource
{
	final ThumbnailCreator mediaHost;
	FrameAtTimeRetriever(ThumbnailCreator ctx) { super(ctx); mediaHost = ctx; }
	@Override
	public Bitmap decodeThumbnail(MmsPartInfo vfile)	{
		Bitmap bmp = null;
		String filepath = vfile.path;
		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(filepath);
			// The time is in microseconds, so 5000 asks for the frame at 5 ms, near the start of
			// the video.
			bmp = retriever.getFrameAtTime(5000);
		} catch(IllegalArgumentException ex) {
		} catch (NoSuchMethodError er) {
		} finally {
			// Release runs in finally so the retriever is freed on every path.
			if (retriever != null)	 try { retriever.release(); } catch (java.io.IOException e) { }
		}
		return bmp;
	}
	@Override
	public String getMimeType()	{ return null; }
}
