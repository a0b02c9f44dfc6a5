package com.cydalin.mobilego.daemon.converter;

import com.cydalin.mobilego.daemon.target.ImeInfo;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * The input method's {@code <ime>}: the request's text, the reply's and notice's type, status,
 * texts and flags.
 */
public class ImeConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return ImeInfo.class.isAssignableFrom(type);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		ImeInfo info = (ImeInfo) source;
		writer.startNode("ime");
		writeValue("type", info.type, writer);
		writeValue("text", info.text, writer);
		writeValue("status", info.status, writer);
		writeValue("currenttext", info.currentText, writer);
		writeValue("selectedtext", info.selectedText, writer);
		writeValue("active", info.active, writer);
		writeValue("pending", info.pending, writer);
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		ImeInfo info = new ImeInfo();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			if ("text".equals(reader.getNodeName())) {
				info.text = reader.getValue();
			} else if ("type".equals(reader.getNodeName())) {
				info.type = Integer.parseInt(reader.getValue().trim());
			}
			reader.moveUp();
		}
		return info;
	}
}
