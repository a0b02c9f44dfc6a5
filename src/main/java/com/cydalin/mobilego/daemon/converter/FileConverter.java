package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.FileInfo;

/**
 * A file record: in a request the source and target of a copy or move, in a response a file's
 * path, name, folder flag, size and time of change, under the module's element name.
 */
public class FileConverter extends BaseConverter {
	private final String name;

	public FileConverter(String name) {
		this.name = name;
	}

	@Override
	public boolean canConvert(Class type) {
		return FileInfo.class.isAssignableFrom(type);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		FileInfo info = new FileInfo();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			if ("source".equals(nodeName)) {
				info.sourcePath = reader.getValue();
			} else if ("target".equals(nodeName)) {
				info.targetPath = reader.getValue();
			} else if ("path".equals(nodeName)) {
				info.path = reader.getValue();
			}
			reader.moveUp();
		}
		return info;
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		FileInfo info = (FileInfo) source;
		writer.startNode(name);
		writeValue("path", info.path, writer);
		writeValue("name", info.name, writer);
		writeValue("isdir", info.isDirectory ? "1" : "0", writer);
		writeValue("size", String.valueOf(info.size), writer);
		writeValue("modified", String.valueOf(info.modified), writer);
		writer.endNode();
	}
}
