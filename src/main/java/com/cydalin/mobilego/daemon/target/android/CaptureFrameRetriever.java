/*
 * Makes a video thumbnail by putting a MediaMetadataRetriever into frame-capture mode and taking
 * one frame, with both steps called through reflection; any caught failure yields null.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.cydalin.mobilego.daemon.target.MmsPartInfo;

class CaptureFrameRetriever extends VideoFrameSourceBase implements ThumbnailSource
{
	final ThumbnailCreator mediaHost;
	CaptureFrameRetriever(ThumbnailCreator ctx)	{	super(ctx);	mediaHost = ctx; }

	@Override
	public String getMimeType()	{ return null; }

	@Override
	public Bitmap decodeThumbnail(MmsPartInfo vfile)	{
		Bitmap bmp = null;
		String filepath = vfile.path;
		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			// frame capture mode
			// setMode and captureFrame are hidden platform methods of the old API levels, so they are
			// called by reflection.
			retriever.getClass().getMethod("setMode", int.class).invoke(retriever, 2);
			retriever.setDataSource(filepath);
			bmp = (Bitmap) retriever.getClass().getMethod("captureFrame").invoke(retriever);
		} catch(IllegalArgumentException ex) {
		} catch (ReflectiveOperationException er) {
		} catch (NoSuchMethodError er){
		} finally {
			// Release runs in finally, so the native retriever is freed even when capture fails;
			// an IOException from release is ignored.
			if (retriever != null)	 try { retriever.release(); } catch (java.io.IOException e) { }
		}
		// Stays null when setDataSource rejects the path or a reflected method is missing or
		// throws, so callers must accept a null Bitmap.
		return bmp;
	}
}
