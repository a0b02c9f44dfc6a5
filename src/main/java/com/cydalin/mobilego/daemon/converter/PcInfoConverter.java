package com.cydalin.mobilego.daemon.converter;

import com.cydalin.mobilego.daemon.target.PcInfo;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * The desktop's details: {@code <pcinfo><name>..</name></pcinfo>}.
 */
public class PcInfoConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return PcInfo.class.isAssignableFrom(type);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		PcInfo info = new PcInfo();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			if ("name".equals(reader.getNodeName())) {
				info.name = reader.getValue();
			}
			reader.moveUp();
		}
		return info;
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		writer.startNode("pcinfo");
		writeValue("name", ((PcInfo) source).name, writer);
		writer.endNode();
	}
}
