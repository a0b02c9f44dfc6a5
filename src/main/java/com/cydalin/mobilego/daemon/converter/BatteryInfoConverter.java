package com.cydalin.mobilego.daemon.converter;

import com.a.a.c.b_2;
import com.cydalin.mobilego.daemon.target.DeviceInfo;

public class BatteryInfoConverter extends AbstractInfoConverter {
	@Override
	public boolean a(Class type) {
		return DeviceInfo.class.isAssignableFrom(type);
	}

	@Override
	public Object a(b_2 reader, com.a.a.a.i context) {
		// Reading is not supported, so this always returns null.
		return null;
	}

	@Override
	public void a(Object source, com.a.a.c.c writer, com.a.a.a.h context) {
		if (source instanceof DeviceInfo) {
			writer.a("batteryinfo");
			DeviceInfo device = (DeviceInfo)source;
			this.writeField("batterylevel", device.batteryLevel, writer);
			// Sends the enum's ordinal, so changing the order of the enum changes the value on the
			// wire.
			this.writeField("batterystate", String.valueOf(device.batteryState.ordinal()), writer);
			this.writeField("batterystatus", String.valueOf(device.batteryStatus), writer);
		}

		// The closing call runs even when no node was opened for a source that is not a
		// DeviceInfo.
		writer.a();
	}
}
