/*
 * Writes a PhoneConfirmation as a confirmonphone element holding its type. unmarshal reads nothing
 * and returns null.
 */
package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.PhoneConfirmation;

public class ConfirmOnPhoneConverter extends BaseConverter {

	@Override
	public boolean canConvert(Class type) {
		return PhoneConfirmation.class.isAssignableFrom(type);
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext mc) {
		// A null value writes no element at all.
		if (value == null)
			return;
		PhoneConfirmation confirm = (PhoneConfirmation) value;
		writer.startNode("confirmonphone");
		// A null or blank type leaves the confirmonphone element empty.
		writeValue("type", confirm.type, writer);
		writer.endNode();

	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext ec) {
		return null;
	}

}
