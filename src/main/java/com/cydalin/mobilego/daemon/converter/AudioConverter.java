/*
 * Converts AudioItem objects to and from an audio element. Reading takes the id attribute and the
 * name, path, album and artist children; readIdentifiedText splits album and artist into an id and
 * text, and any other child is passed over. Writing emits many more fields (size, duration, genre,
 * year, times and so on), so only the id and those four children survive a round trip.
 */
package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.AudioItem;
import com.cydalin.mobilego.daemon.target.IdentifiedText;

public class AudioConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return AudioItem.class.isAssignableFrom(type);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		AudioItem audio = new AudioItem();
		audio.setId(reader.getAttribute("id"));

		// Every child is entered with moveDown and left with moveUp whatever its name, so unknown
		// children are skipped without losing the reader's place. A repeated name overwrites the
		// earlier value.
		while(reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			if ("name".equals(nodeName)) {
				audio.title = reader.getValue();
			} else if ("path".equals(nodeName)) {
				audio.path = reader.getValue();
			} else if ("album".equals(nodeName)) {
				IdentifiedText album = readIdentifiedText(reader);
				audio.albumId = album.id;
				audio.album = album.text;
			} else if ("artist".equals(nodeName)) {
				IdentifiedText artist = readIdentifiedText(reader);
				audio.artistId = artist.id;
				audio.artist = artist.text;
			}

			reader.moveUp();
		}

		return audio;
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		AudioItem audio = (AudioItem)source;
		writer.startNode("audio");
		// The id attribute is added straight after startNode, before any child element, as
		// attributes must precede children.
		writer.addAttribute("id", audio.getId());
		this.writeValue("name", audio.title, writer);
		this.writeValue("path", audio.path, writer);
		this.writeValue("size", audio.sizeText, writer);
		this.writeValue("filesize", audio.fileSize, writer);
		this.writeValue("duration", audio.duration, writer);
		this.writeValue("year", audio.year, writer);
		this.writeValue("hasthumb", audio.hasThumb, writer);
		this.writeValue("genre", audio.genre, writer);
		this.writeValue("mimetype", audio.mimeType, writer);
		writeIdElement(audio.albumId, audio.album, "album", writer);
		writeIdElement(audio.artistId, audio.artist, "artist", writer);
		this.writeValue("addtime", audio.dateAdded, writer);
		this.writeValue("lastmodified", audio.dateModified, writer);
		writer.endNode();
	}
}
