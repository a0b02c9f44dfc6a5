package com.cydalin.mobilego.daemon.converter;

import com.cydalin.mobilego.daemon.target.BlockRecord;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * A blocked number's {@code <blocked id=".."><number>..</number></blocked>}.
 */
public class BlockedConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return BlockRecord.class.isAssignableFrom(type);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		BlockRecord record = (BlockRecord) source;
		writer.startNode("blocked");
		writeIdWithOldId(record, writer);
		writeValue("number", record.number, writer);
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		BlockRecord record = new BlockRecord();
		readIdAndState(reader, record);
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			if ("number".equals(reader.getNodeName())) {
				record.number = reader.getValue();
			}
			reader.moveUp();
		}
		return record;
	}
}
