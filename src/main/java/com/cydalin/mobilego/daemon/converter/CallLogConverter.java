/*
 * Converts CallLogRecord objects to and from a calllog element. Reading takes the id attribute and
 * the id, name, number, time, duration and type children. Writing emits the ids through writeIds
 * and adds contactid, which is not read back.
 */
package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.CallLogRecord;

public class CallLogConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return CallLogRecord.class.isAssignableFrom(type);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// Builds a CallLogRecord, which is also the type this converter claims.
		CallLogRecord record = new CallLogRecord();
		readId(reader, record);

		while(reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			String value = reader.getValue();
			// Separate ifs are used rather than else-if, but a node name matches at most one test,
			// so the result is the same. An id child replaces the attribute id, and a repeated
			// child keeps its last value.
			if ("id".equals(nodeName)) {
				record.setId(value);
			}

			if ("name".equals(nodeName)) {
				record.setName(value);
			}

			if ("number".equals(nodeName)) {
				record.setNumber(value);
			}

			if ("time".equals(nodeName)) {
				record.setTime(value);
			}

			if ("duration".equals(nodeName)) {
				record.setDuration(value);
			}

			if ("type".equals(nodeName)) {
				record.setType(value);
			}

			reader.moveUp();
		}

		return record;
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		CallLogRecord entry = (CallLogRecord)source;
		writer.startNode("calllog");
		this.writeIds(entry, writer);
		this.writeValue("name", entry.getName(), writer);
		this.writeValue("contactid", entry.getContactId(), writer);
		this.writeValue("number", entry.getNumber(), writer);
		this.writeValue("time", entry.getTime(), writer);
		this.writeValue("duration", entry.getDuration(), writer);
		this.writeValue("type", entry.getType(), writer);
		writer.endNode();
	}
}
