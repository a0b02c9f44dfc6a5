package com.cydalin.mobilego.daemon.converter;

import com.a.a.c.b_2;
import com.cydalin.mobilego.daemon.target.VideoInfo;

public class VideoConverter extends AbstractInfoConverter {
	@Override
	public boolean a(Class type) {
		return VideoInfo.class.isAssignableFrom(type);
	}

	@Override
	public Object a(b_2 reader, com.a.a.a.i context) {
		VideoInfo video = new VideoInfo();
		// The id comes from an attribute on the node, not from a child node.
		video.setId(reader.a("id"));

		// Only name and path are read back, so the other written fields are lost on a round trip.
		while(reader.a()) {
			reader.b();
			String nodeName = reader.d();
			if ("name".equals(nodeName)) {
				video.name = reader.e();
			} else if ("path".equals(nodeName)) {
				video.path = reader.e();
			}

			reader.c();
		}

		return video;
	}

	@Override
	public void a(Object source, com.a.a.c.c writer, com.a.a.a.h context) {
		VideoInfo video = (VideoInfo)source;
		writer.a("video");
		writer.a("id", video.getId());
		this.writeField("name", video.name, writer);
		this.writeField("path", video.path, writer);
		this.writeField("mimetype", video.mimeType, writer);
		// The folder is written only when both its id and its name are set.
		this.writeIdPair(video.folderId, video.folderName, "folder", writer);
		this.writeField("size", video.size, writer);
		this.writeField("filesize", video.fileSize, writer);
		this.writeField("duration", video.duration, writer);
		this.writeField("resolution", video.resolution, writer);
		this.writeField("addtime", video.addTime, writer);
		this.writeField("lastmodified", video.lastModified, writer);
		writer.a();
	}
}
