/*
 * Base class that keeps the ThumbnailCreator given to each video frame source as host.
 */
package com.cydalin.mobilego.daemon.target.android;

class VideoFrameSourceBase	{
	final ThumbnailCreator host;
	VideoFrameSourceBase(ThumbnailCreator ctx)	{ host = ctx; }
}
