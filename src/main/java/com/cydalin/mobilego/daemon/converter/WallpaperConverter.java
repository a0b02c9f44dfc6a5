/*
 * Converts WallpaperImage objects: reading keeps only the text of the path child, while writing
 * emits a wallpaper element whose data child holds the preview field. Input and output use
 * different fields, so a written wallpaper does not read back into path.
 */
package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.WallpaperImage;

public class WallpaperConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return WallpaperImage.class.isAssignableFrom(type);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		WallpaperImage wallpaper = new WallpaperImage();

		while(reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			String value = reader.getValue();
			if ("path".equals(nodeName)) {
				wallpaper.path = value;
			}

			reader.moveUp();
		}

		return wallpaper;
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		WallpaperImage wallpaper = (WallpaperImage)source;
		writer.startNode("wallpaper");
		this.writeValue("data", wallpaper.preview, writer);
		writer.endNode();
	}
}
