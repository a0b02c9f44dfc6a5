package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.AudioItem;
import com.cydalin.mobilego.daemon.target.VideoItem;
import com.cydalin.mobilego.daemon.target.android.impl.MediaFile;

/**
 * A scanned file: the request gives {@code <mediascanner><path/><mimetype/></mediascanner>}, the
 * reply {@code <mediascanner id><mediatype/>} and the file's audio, video or image record.
 */
public class MediaScannerConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return MediaFile.class.isAssignableFrom(type);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		MediaFile file = new MediaFile();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			if ("path".equals(reader.getNodeName())) {
				file.setPath(reader.getValue());
			} else if ("mimetype".equals(reader.getNodeName())) {
				file.setMimeType(reader.getValue());
			}
			reader.moveUp();
		}
		return file;
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		MediaFile file = (MediaFile) source;
		writer.startNode("mediascanner");
		writer.addAttribute("id", String.valueOf(file.getId()));
		writeValue("path", file.getPath(), writer);
		writeValue("mediatype", file.getMediaType(), writer);
		if (file.getInfo() instanceof AudioItem) {
			context.convertAnother(file.getInfo(), new AudioConverter());
		} else if (file.getInfo() instanceof VideoItem) {
			context.convertAnother(file.getInfo(), new VideoConverter());
		} else if (file.getInfo() != null) {
			context.convertAnother(file.getInfo(), new ImageConverter());
		}
		writer.endNode();
	}
}
