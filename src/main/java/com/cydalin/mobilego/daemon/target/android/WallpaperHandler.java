/*
 * Reads and sets the device wallpaper. getWallpaper renders the current wallpaper, and on newer
 * platforms the built-in lock wallpaper, to PNG and returns each as Base64 text. setWallpaper
 * loads each image path first as a raw pixel dump located by a trailer marker (readEmbeddedBitmap)
 * and falls back to ordinary decoding. Only the home image loaded the raw way is scaled to the
 * screen. The wallpaperManager field is fetched again on each use, so it carries no state between
 * calls.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cydalin.mobilego.daemon.target.WallpaperImage;
import com.cydalin.mobilego.daemon.target.WallpaperProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WallpaperHandler implements WallpaperProvider {
	private Context context;
	private WallpaperManager wallpaperManager;

	public WallpaperHandler(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Scales uniformly so the image covers the target and centres it, cropping the overflow. A
	 * 2000x1000 source on 1080x1920 takes the first branch: scale 1.92, scaled width 3840, dx
	 * -1380. The source bitmap is recycled, so callers must not use it afterwards.
	 */
	private Bitmap scaleToFill(Bitmap bmp, int width, int height) {
		Bitmap target = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Matrix matrix = new Matrix();
		int srcWidth = bmp.getWidth();
		int srcHeight = bmp.getHeight();
		float scale;
		float dx = 0, dy = 0;

		if (srcWidth * height > width * srcHeight) {
			scale = (float) height / (float) srcHeight;
			dx = (width - srcWidth * scale) * 0.5f;
		} else {
			scale = (float) width / (float) srcWidth;
			dy = (height - srcHeight * scale) * 0.5f;
		}

		matrix.setScale(scale, scale);
		matrix.postTranslate(Math.round(dx), Math.round(dy));
		canvas.drawBitmap(bmp, matrix, null);

		bmp.recycle();
		return target;
	}
	
	private byte[] drawableToPng(Drawable drawable) {
		int opaque = drawable.getOpacity();
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// An opaque drawable is drawn into the smaller RGB_565 format; anything with transparency
		// keeps an alpha channel in ARGB_8888.
		Bitmap bmp = Bitmap.createBitmap(width, height, opaque != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmp);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		byte[] ret = os.toByteArray();
		try {
			os.close();
		} catch (IOException e) {
		}
		return ret;
	}
	
	private static final byte[] magicBytes = { 'b', 'p', 'l', 'i', 's', 't',
			'0', '0' };

	/**
	 * Expects raw 4-byte pixels from offset 0, with an eight-byte marker inside the last 256 bytes
	 * and little-endian width and height 20 bytes before the end. It returns null when the marker
	 * or size bytes are missing or reading fails. On success the file stays open through the pixel
	 * loop and is closed in the second finally.
	 */
	Bitmap readEmbeddedBitmap(String path) {
		Bitmap bmp = null;
		RandomAccessFile raf = null;
		int skip;
		int width;
		int height;
		try {
			raf = new RandomAccessFile(path, "r");
			long len = raf.length();
			byte[] buf = new byte[256];
			raf.seek(len - buf.length);
			raf.read(buf, 0, buf.length);
			// 找到魔法头标
			int limit = buf.length - 8;
			int i;
			for (i = 0; i < limit; i++) {
				if (buf[i + 1] == magicBytes[0] && buf[i + 2] == magicBytes[1]
						&& buf[i + 3] == magicBytes[2]
						&& buf[i + 4] == magicBytes[3]
						&& buf[i + 5] == magicBytes[4]
						&& buf[i + 6] == magicBytes[5]
						&& buf[i + 7] == magicBytes[6]
						&& buf[i + 8] == magicBytes[7])
					break;
			}
			if (i >= limit)
				return bmp;
			// 求起始位置
			i++;
			int start = i;
			// Walks back over the zero bytes just before the marker; skip becomes their count and
			// is later used as padding after each pixel row. For example, three zeros before the
			// marker give skip 3.
			while (i > 0 && buf[--i] == 0)
				;
			skip = start - i - 1;
			// 查找图像尺寸
			raf.seek(len - 20);
			buf = new byte[8];
			len = raf.read(buf, 0, buf.length);
			if (len != buf.length) {
				return bmp;
			}
			// Each byte is masked after shifting because Java bytes are signed: byte 0x80 shifted
			// by 8 gives 0xFFFF8000 until the mask cuts it to 0x8000.
			width = (buf[0] & 0xFF) | ((buf[1] << 8) & 0xFF00)
					| ((buf[2] << 16) & 0xFF0000) | ((buf[3] << 24) & 0xFF000000);
			height = (buf[4] & 0xFF) | ((buf[5] << 8) & 0xFF00)
					| ((buf[6] << 16) & 0xFF0000) | ((buf[7] << 24) & 0xFF000000);
			// Pixel rows start at the beginning of the file.
			raf.seek(0);
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			return bmp;
		} finally {
			// bmp is still null on each way out above (no marker, short size bytes, a failure).
			if (bmp == null && raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
		}
		// 读取图像数据
		try {
			int[] iBuf = new int[width];
			byte[] bBuf = new byte[width * 4];
			for (int y = 0; y < height; y++) {
				int read = raf.read(bBuf, 0, bBuf.length);
				if (read < bBuf.length) {
					break;
				}
				for (int x = 0; x < width; x++) {
					int index = x << 2;
					// File byte order per pixel is blue, green, red, alpha: bytes 10 20 30 FF
					// become the ARGB int 0xFF302010.
					iBuf[x] = ((bBuf[index + 3] << 24) & 0xff000000)
							| ((bBuf[index + 2] << 16) & 0xff0000)
							| ((bBuf[index + 1] << 8) & 0xff00)
							| (bBuf[index] & 0xff);
				}
				bmp.setPixels(iBuf, 0, width, 0, y, width, 1);
				// Rows stop at the first short read, leaving later rows unwritten, and any
				// exception ends the loop with what was read so far.
				raf.skipBytes(skip);
			}
		} catch (Exception e) {
		} finally {
			try {
				raf.close();
			} catch (IOException e) {
			}
		}
		return bmp;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.N)
	public WallpaperImage getWallpaper() {
		wallpaperManager = WallpaperManager.getInstance(context);
		Drawable drawable = wallpaperManager.getDrawable();
		byte[] data = drawableToPng(drawable);
		String preview = Base64.encodeToString(data, Base64.DEFAULT);
		
		WallpaperImage ret = new WallpaperImage();
		ret.preview = preview;
		try {
			// The catch includes NoSuchMethodError so that, where the built-in lock drawable call
			// is missing, builtInPreview just stays unset.
			drawable = wallpaperManager.getBuiltInDrawable(WallpaperManager.FLAG_LOCK);
			data = drawableToPng(drawable);
			preview = Base64.encodeToString(data, Base64.DEFAULT);
			ret.builtInPreview = preview;
			
		} catch (Exception | NoSuchMethodError e) {
			Log.i("TWallpaperManager", e.toString());
		}
		
		return ret;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.N)
	public boolean setWallpaper(String homeImagePath, String lockImagePath)
			throws IOException {
		Bitmap bitmap;
		// The lock-screen image is applied only on API level 24 and later, and only for a
		// non-empty path to an existing file; otherwise it is ignored and the home image still
		// proceeds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				&& !TextUtils.isEmpty(lockImagePath)) {
			if (new File(lockImagePath).exists()) {
				wallpaperManager = WallpaperManager.getInstance(context);
				bitmap = readEmbeddedBitmap(lockImagePath);
	
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeFile(lockImagePath);
				}
				if (bitmap != null) {
					wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
					bitmap.recycle();
				}
			}
		}

		if (TextUtils.isEmpty(homeImagePath)) {
			return true;
		}

		// 设置主屏幕壁纸
		if (new File(homeImagePath).exists()) {
			wallpaperManager = WallpaperManager.getInstance(context);
			bitmap = readEmbeddedBitmap(homeImagePath);

			if (bitmap != null) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				// The display height is replaced by the manager's desired minimum height, so the
				// image is scaled to screen width by that height.
				height = wallpaperManager.getDesiredMinimumHeight();

				bitmap = scaleToFill(bitmap, width, height);

				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
				{
					wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
				}
				else
				{
					wallpaperManager.setBitmap(bitmap);
				}
				
				if (bitmap != null) {
					bitmap.recycle();
				}
				return true;
			} else {
				// An image that is not a raw dump is decoded normally and set at its own size,
				// without scaling.
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeFile(homeImagePath);
				}
				if (bitmap != null) {
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
					{
						wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
					}
					else
					{
						wallpaperManager.setBitmap(bitmap);
					}
					bitmap.recycle();
				}
			}
		}

		// Returns true whether or not a home image file existed or decoded; only an IOException
		// from setBitmap signals failure.
		return true;
	}

	
}
