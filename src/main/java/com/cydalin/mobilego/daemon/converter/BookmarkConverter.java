package com.cydalin.mobilego.daemon.converter;

import com.cydalin.mobilego.daemon.target.Bookmark;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * A browser bookmark's {@code <bookmark id="..">}: title, url and its bookmark flag.
 */
public class BookmarkConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return Bookmark.class.isAssignableFrom(type);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		Bookmark bookmark = (Bookmark) source;
		writer.startNode("bookmark");
		writeIdWithOldId(bookmark, writer);
		writeValue("title", bookmark.title, writer);
		writeValue("url", bookmark.url, writer);
		writeValue("bookmark", bookmark.bookmarkFlag, writer);
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		Bookmark bookmark = new Bookmark();
		readIdAndState(reader, bookmark);
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if ("title".equals(name)) {
				bookmark.title = reader.getValue();
			} else if ("url".equals(name)) {
				bookmark.url = reader.getValue();
			} else if ("bookmark".equals(name)) {
				bookmark.bookmarkFlag = Integer.parseInt(reader.getValue().trim());
			}
			reader.moveUp();
		}
		return bookmark;
	}
}
