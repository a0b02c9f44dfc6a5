package com.cydalin.mobilego.daemon.converter;

import com.a.a.c.b_2;
import com.cydalin.mobilego.daemon.target.WallpaperInfo;

public class WallpaperConverter extends AbstractInfoConverter {
	@Override
	public boolean a(Class type) {
		return WallpaperInfo.class.isAssignableFrom(type);
	}

	@Override
	public Object a(b_2 reader, com.a.a.a.i context) {
		WallpaperInfo wallpaper = new WallpaperInfo();

		while(reader.a()) {
			reader.b();
			String nodeName = reader.d();
			String value = reader.e();
			if ("path".equals(nodeName)) {
				wallpaper.path = value;
			}

			reader.c();
		}

		return wallpaper;
	}

	@Override
	public void a(Object source, com.a.a.c.c writer, com.a.a.a.h context) {
		WallpaperInfo wallpaper = (WallpaperInfo)source;
		writer.a("wallpaper");
		this.writeField("data", wallpaper.data, writer);
		writer.a();
	}
}
