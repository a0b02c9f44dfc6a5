package com.cydalin.mobilego.daemon.target.android;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.cydalin.mobilego.daemon.target.MediaFile;

class CaptureFrameRetriever extends VideoFrameSourceBase implements ThumbnailSource
{
	final ThumbnailCreator mediaHost;
	CaptureFrameRetriever(ThumbnailCreator ctx)	{	super(ctx);	mediaHost = ctx; }

	@Override
	public String getMimeType()	{ return null; }

	@Override
	public Bitmap decodeThumbnail(MediaFile vfile)	{
		// Returns null when the path is rejected or captureFrame is absent on this platform. The
		// retriever is released on every path.
		Bitmap bmp = null;
		String filepath = vfile.path;
		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			// frame capture mode
			retriever.setMode(2);
			retriever.setDataSource(filepath);
			bmp = retriever.captureFrame();
		} catch(IllegalArgumentException ex) {
		} catch (NoSuchMethodError er){
		} finally {
			if (retriever != null)	 retriever.release();
		}
		return bmp;
	}
}
