/*
 * Turns a media part into compressed thumbnail bytes. createThumbnail picks a ThumbnailSource by
 * media type and API level, caching one per type in sources, decodes the bitmap, and shrinks
 * anything over 96 pixels on a side with scaleBitmap before compressBitmap writes PNG or JPEG at
 * quality 90. Decoding or compression failures give an empty array, while wbmp images and
 * unsupported types throw UnsupportedOperationException. The String overload returns a raw video
 * frame, which VideoMediaQuery uses to work out a resolution.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;

import com.cydalin.mobilego.daemon.target.MmsPartInfo;
import com.cydalin.mobilego.daemon.target.ThumbnailService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 对媒体数据进行压缩，大图先缩放到96*96再压缩。
 */
public class ThumbnailCreator extends CalendarProviderBase implements ThumbnailService {
	private Hashtable sources;
	public ThumbnailCreator(Context context) {
		super(context);
	}

	private Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// The larger factor makes the result cover the box: 400x300 into 96x96 gives factors
			// 0.24 and 0.32, so 128x96.
			float scale = Math.max(scaleWidth, scaleHeight);
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 将bitmap进行压缩，转化为byte[]数据用
	 */
	private byte[] compressBitmap(Bitmap bitmap, String mimeType) throws IOException {
		ByteArrayOutputStream baos = null;
		baos = new ByteArrayOutputStream();
		// PNG and GIF sources are written as PNG; every other type, or a null type, becomes JPEG.
		if (mimeType != null && (mimeType.equalsIgnoreCase("image/png") || mimeType.equalsIgnoreCase("image/gif"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
		} else {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		}
		byte[] bytes = baos.toByteArray();
		baos.close();
		return bytes;
	}

	/**
	 * 生成视频的bitmap对象
	 */
	public Bitmap createThumbnail(String path){
		ThumbnailSource gen = null;
		// Frame source chosen by API level: FrameAtTimeRetriever from API 10, else
		// CaptureFrameRetriever.
		if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			gen = new FrameAtTimeRetriever(this);
		} else {
			gen = new CaptureFrameRetriever(this);
		}
		MmsPartInfo item = new MmsPartInfo();
		item.path = path;
		return gen.decodeThumbnail(item);
	}
	
	@Override
	public byte[] createThumbnail(MmsPartInfo item) {
		final int THUMBNAIL_SIZE = 96;
		if (item.type != null) {
			MediaType type = MediaType.fromName(item.type);
			if (type == MediaType.image) {
				int dotPosition = item.path.lastIndexOf('.');
				// dotPosition > 0 needs a name before the dot, so a.WBMP is rejected, matched
				// ignoring case.
				if (dotPosition > 0 && item.path.substring(dotPosition + 1).equalsIgnoreCase("wbmp")) {
					throw new UnsupportedOperationException("file is wbmp.");
				}
			}
		}
		MediaType type = MediaType.fromName(item.type);
		if(sources==null){
			sources=new Hashtable(3);
		}
		// Sources are cached per type, so the image source and its stored MIME type are shared
		// between calls on this instance.
		ThumbnailSource gen = (ThumbnailSource) sources.get(type);
		if (gen == null) {
			switch (type) {
			case audio:
				if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD_MR1) {
					gen = new EmbeddedPictureSource(this);
				} else {
					gen = new AlbumArtSource(this);
				}
				break;
			case video:
				if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD_MR1) {
					gen = new FrameAtTimeRetriever(this);
				} else {
					gen = new CaptureFrameRetriever(this);
				}
				break;
			case image:
				gen = new ImageThumbnailSource(this);
				break;
			}
			if (gen != null) {
				sources.put(type, gen);
			} else {
				// Reached for none, which fromName returns for a null or unknown type.
				throw new UnsupportedOperationException("media type is " + type.name());
			}
		}
		Bitmap bitmap;
		byte[] data = null;
		try {
			bitmap = gen.decodeThumbnail(item);
			if (bitmap == null) {
				return new byte[0];
			}
			if (bitmap.getWidth() > THUMBNAIL_SIZE || bitmap.getHeight() > THUMBNAIL_SIZE) { // 压缩大图片
				Bitmap scaled = scaleBitmap(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
				if (scaled != null) {
					try {
						data = compressBitmap(scaled, gen.getMimeType());
					} catch (IllegalStateException e) {
						data = null;
					}

					scaled.recycle();
				}
			}

			// data stays null when scaling failed or compressing the scaled copy threw
			// IllegalStateException, so the original size is compressed instead.
			if (data == null)
			{
				try {
					data = compressBitmap(bitmap, gen.getMimeType()); // 对于小于96*96的图片，保留图片原始大小
				} catch (IllegalStateException e) {
					throw e;
				}
			}

			bitmap.recycle();
		} catch (Exception ex) {
		}

		return data == null ? new byte[0] : data;
	}

}
