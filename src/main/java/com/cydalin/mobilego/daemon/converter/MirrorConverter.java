package com.cydalin.mobilego.daemon.converter;

import com.cydalin.mobilego.daemon.target.FlagHolder;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * The mirror's {@code <mirror>}: enabled (always light) and visible (brightness), 1 or 0.
 */
public class MirrorConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return FlagHolder.class.isAssignableFrom(type);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		FlagHolder flags = (FlagHolder) source;
		writer.startNode("mirror");
		writeValue("enabled", flags.isEnabled() ? 1 : 0, writer);
		writeValue("visible", flags.isVisible() ? 1 : 0, writer);
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		FlagHolder flags = new FlagHolder();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			if ("enabled".equals(reader.getNodeName())) {
				flags.setEnabled(Integer.parseInt(reader.getValue().trim()));
			} else if ("visible".equals(reader.getNodeName())) {
				flags.setVisible(Integer.parseInt(reader.getValue().trim()));
			}
			reader.moveUp();
		}
		return flags;
	}
}
