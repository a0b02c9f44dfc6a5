package com.cydalin.mobilego.daemon.converter;

import com.cydalin.mobilego.daemon.target.NotifyInfo;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * A relayed notification's {@code <notify>}.
 */
public class NotifyConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return NotifyInfo.class.isAssignableFrom(type);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		NotifyInfo info = (NotifyInfo) source;
		writer.startNode("notify");
		this.writeValue("package", info.packageName, writer);
		this.writeValue("title", info.title, writer);
		this.writeValue("text", info.text, writer);
		this.writeValue("time", info.time, writer);
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		return new NotifyInfo();
	}
}
