/*
 * Loads an image file shrunk toward a target width. The file is opened twice: a bounds-only pass
 * gives the dimensions for computeSampleSpec, then a second pass decodes with that sample size,
 * and scaleTo brings the result down to exactly the target width while keeping its aspect ratio.
 * getBitmap returns the result, or null when decoding fails.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class SampledBitmapLoader {
	SampledBitmapLoader(File file, final int MAX_SIZE) throws IOException {
		SampleSpec ss;
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			ss = readSampleSpec(is, MAX_SIZE);
			
		} finally {
			if (is != null)
				is.close();
		}

		try {
			is = new FileInputStream(file);
			decodeSampled(is, ss);

			// A file that does not decode leaves bitmap null, and there is nothing to scale.
			if (bitmap != null)
				scaleTo(MAX_SIZE);
		} finally {
			is.close();
		}
	}

	private SampleSpec computeSampleSpec(final int width, final int height, final int expectedSize) {
		SampleSpec ss = new SampleSpec();

		// ratio comes from integer division, e.g. 400/96 = 4; a target of zero makes this throw
		// ArithmeticException.
		final float ratio = width / expectedSize;
		ss.ratio = ratio;

		final int preH = (int) (height / ratio);

		int sampleSize = 1;
		int w = width, h = height;

		// Halves while both halves stay at or above the targets: 400x300 with target 96 gives preH
		// 75, then 200x150, then 100x75, so sampleSize is 4.
		while (w / 2 >= expectedSize && h / 2 >= preH){
			w = w / 2;
			h = h / 2;
			sampleSize = sampleSize * 2;
		}

		ss.sampleSize = sampleSize;

		return ss;
	}

	private SampleSpec readSampleSpec(InputStream is, final int expectedSize) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, opt);
		final int width = opt.outWidth;
		final int height = opt.outHeight;
		return computeSampleSpec(width, height, expectedSize);

	}

	private void scaleTo(final int expectedSize) {
		final int preW = bitmap.getWidth(), preH = bitmap.getHeight();
		// Only a bitmap at least the target width is resized: 100x75 to 96 gives scaleH
		// (int)(75/1.0417) = 72, so 96x72.
		if (expectedSize <= preW) {
			final int scaleW = bitmap.getWidth();
			final int scaleH = (int) (preH / ((float) scaleW / expectedSize));

			final float scaleWidth = ((float) expectedSize) / preW;
			final float scaleHeight = ((float) scaleH) / preH;

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, preW, preH, matrix, true);
			bitmap = newBitmap;
		}
	}

	private void decodeSampled(InputStream is, SampleSpec ss) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = ss.sampleSize;
		bitmap = BitmapFactory.decodeStream(is, null, opt);
	}

	private Bitmap bitmap;

	Bitmap getBitmap() {
		return bitmap;
	}

}
