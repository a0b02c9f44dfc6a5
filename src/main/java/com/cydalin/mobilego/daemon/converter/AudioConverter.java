package com.cydalin.mobilego.daemon.converter;

import com.a.a.c.b_2;
import com.cydalin.mobilego.daemon.target.AudioInfo;
import com.cydalin.mobilego.daemon.target.IdNamePair;

public class AudioConverter extends AbstractInfoConverter {
	@Override
	public boolean a(Class type) {
		return AudioInfo.class.isAssignableFrom(type);
	}

	@Override
	public Object a(b_2 reader, com.a.a.a.i context) {
		AudioInfo audio = new AudioInfo();
		// The id is read from an attribute before the loop starts, and the album and artist ids
		// come from their own attributes.
		audio.setId(reader.a("id"));

		// Only name, path, album and artist are read back, and the rest of the written fields are
		// dropped.
		while(reader.a()) {
			reader.b();
			String nodeName = reader.d();
			if ("name".equals(nodeName)) {
				audio.name = reader.e();
			} else if ("path".equals(nodeName)) {
				audio.path = reader.e();
			} else if ("album".equals(nodeName)) {
				IdNamePair album = readIdName(reader);
				audio.albumId = album.id;
				audio.albumName = album.name;
			} else if ("artist".equals(nodeName)) {
				IdNamePair artist = readIdName(reader);
				audio.artistId = artist.id;
				audio.artistName = artist.name;
			}

			reader.c();
		}

		return audio;
	}

	@Override
	public void a(Object source, com.a.a.c.c writer, com.a.a.a.h context) {
		AudioInfo audio = (AudioInfo)source;
		writer.a("audio");
		writer.a("id", audio.getId());
		this.writeField("name", audio.name, writer);
		this.writeField("path", audio.path, writer);
		this.writeField("size", audio.size, writer);
		this.writeField("filesize", audio.fileSize, writer);
		this.writeField("duration", audio.duration, writer);
		this.writeField("year", audio.year, writer);
		this.writeField("hasthumb", audio.hasThumb, writer);
		this.writeField("genre", audio.genre, writer);
		this.writeField("mimetype", audio.mimeType, writer);
		// Album and artist are left out unless both the id and the name are present.
		this.writeIdPair(audio.albumId, audio.albumName, "album", writer);
		this.writeIdPair(audio.artistId, audio.artistName, "artist", writer);
		this.writeField("addtime", audio.addTime, writer);
		this.writeField("lastmodified", audio.lastModified, writer);
		writer.a();
	}
}
