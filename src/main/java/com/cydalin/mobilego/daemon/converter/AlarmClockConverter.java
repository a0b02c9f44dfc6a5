package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.AlarmClockTarget;

import java.util.ArrayList;

/**
 * An alarm: {@code <alarmclock><hour/><minutes/><message/><ringtone/><vibrate/><silent/>
 * <days><item>2</item>...</days></alarmclock>}.
 */
public class AlarmClockConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return AlarmClockTarget.class.isAssignableFrom(type);
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
		AlarmClockTarget alarm = (AlarmClockTarget) value;
		writer.startNode("alarmclock");
		writeValue("hour", alarm.hour, writer);
		writeValue("minutes", alarm.minutes, writer);
		writeValue("message", alarm.message, writer);
		writeValue("ringtone", alarm.ringtone, writer);
		writeValue("vibrate", alarm.vibrate, writer);
		writeValue("silent", alarm.silent, writer);
		if (alarm.days != null && alarm.days.size() > 0) {
			writer.startNode("days");
			for (Object day : alarm.days) {
				writeValue("item", day, writer);
			}
			writer.endNode();
		}
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		AlarmClockTarget alarm = new AlarmClockTarget();
		alarm.days = new ArrayList();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String key = reader.getNodeName();
			if ("days".equals(key)) {
				while (reader.hasMoreChildren()) {
					reader.moveDown();
					alarm.days.add(Integer.valueOf(reader.getValue().trim()));
					reader.moveUp();
				}
			} else if ("hour".equals(key)) {
				alarm.hour = reader.getValue();
			} else if ("minutes".equals(key)) {
				alarm.minutes = reader.getValue();
			} else if ("message".equals(key)) {
				alarm.message = reader.getValue();
			} else if ("ringtone".equals(key)) {
				alarm.ringtone = reader.getValue();
			} else if ("vibrate".equals(key)) {
				alarm.vibrate = Boolean.parseBoolean(reader.getValue());
			} else if ("silent".equals(key)) {
				alarm.silent = Boolean.parseBoolean(reader.getValue());
			}
			reader.moveUp();
		}
		return alarm;
	}
}
