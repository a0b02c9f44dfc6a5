package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.ImageItem;

/**
 * An image as the audio and video converters write theirs: {@code <image id>} with name, path
 * and size; name and path are read back.
 */
public class ImageConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return ImageItem.class.isAssignableFrom(type);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		ImageItem image = new ImageItem();
		image.setId(reader.getAttribute("id"));
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			if ("name".equals(reader.getNodeName())) {
				image.title = reader.getValue();
			} else if ("path".equals(reader.getNodeName())) {
				image.path = reader.getValue();
			}
			reader.moveUp();
		}
		return image;
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		ImageItem image = (ImageItem) source;
		writer.startNode("image");
		writer.addAttribute("id", image.getId());
		writeValue("name", image.title, writer);
		writeValue("path", image.path, writer);
		writeValue("size", image.sizeText, writer);
		writer.endNode();
	}
}
