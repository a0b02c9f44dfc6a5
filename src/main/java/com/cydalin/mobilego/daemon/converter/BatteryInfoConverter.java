/*
 * Writes the battery fields of a DeviceInfo as a batteryinfo element with level, state and status
 * children; parsing returns null.
 */
package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.DeviceInfo;

public class BatteryInfoConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return DeviceInfo.class.isAssignableFrom(type);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		return null;
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		if (source instanceof DeviceInfo) {
			writer.startNode("batteryinfo");
			DeviceInfo device = (DeviceInfo)source;
			this.writeValue("batterylevel", device.batteryLevel, writer);
			// The state is written as its enum ordinal, so the third constant goes out as "2", and
			// reordering the enum constants changes the values sent.
			this.writeValue("batterystate", String.valueOf(device.batteryState.ordinal()), writer);
			this.writeValue("batterystatus", String.valueOf(device.batteryStatus), writer);
		}

		writer.endNode();
	}
}
