/*
 * Turns a part into a Bitmap; getMimeType steers its compression format.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.graphics.Bitmap;

import com.cydalin.mobilego.daemon.target.MmsPartInfo;

interface ThumbnailSource {
	Bitmap decodeThumbnail(MmsPartInfo item);
	String getMimeType(); 
}
