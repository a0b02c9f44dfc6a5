/*
 * Reads a CallRecord from XML, keeping only the text of number children: with several, the last
 * one wins, and with none the number stays unset. marshal writes nothing, so this converter adds
 * no content when a CallRecord is written.
 */
package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.CallRecord;

public class PhoneNumberConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return CallRecord.class.isAssignableFrom(type);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		CallRecord record = new CallRecord();

		while(reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			String value = reader.getValue();
			if ("number".equals(nodeName)) {
				record.number = value;
			}

			reader.moveUp();
		}

		return record;
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
	}
}
