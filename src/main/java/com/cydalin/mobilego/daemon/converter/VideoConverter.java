/*
 * Converts VideoItem objects to and from a video element. Reading takes the id attribute plus the
 * name and path children and ignores the rest. Writing also emits mime type, folder, size,
 * duration, resolution and times, which are lost on a round trip.
 */
package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.VideoItem;

public class VideoConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return VideoItem.class.isAssignableFrom(type);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		VideoItem video = new VideoItem();
		video.setId(reader.getAttribute("id"));

		// Every child is entered and left whatever its name, which keeps the reader on the video
		// element; a repeated name keeps its last value.
		while(reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			if ("name".equals(nodeName)) {
				video.title = reader.getValue();
			} else if ("path".equals(nodeName)) {
				video.path = reader.getValue();
			}

			reader.moveUp();
		}

		return video;
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		VideoItem video = (VideoItem)source;
		writer.startNode("video");
		writer.addAttribute("id", video.getId());
		this.writeValue("name", video.title, writer);
		this.writeValue("path", video.path, writer);
		this.writeValue("mimetype", video.mimeType, writer);
		writeIdElement(video.bucketId, video.bucketName, "folder", writer);
		this.writeValue("size", video.sizeText, writer);
		this.writeValue("filesize", video.fileSize, writer);
		this.writeValue("duration", video.duration, writer);
		this.writeValue("resolution", video.resolution, writer);
		this.writeValue("addtime", video.dateAdded, writer);
		this.writeValue("lastmodified", video.dateModified, writer);
		writer.endNode();
	}
}
