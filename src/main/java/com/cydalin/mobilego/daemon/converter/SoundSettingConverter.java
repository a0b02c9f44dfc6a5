/*
 * Converts RingtoneSet objects to and from a soundsetting element with three children.
 * callringtone, smsringtone and alarmringtone map to the ringtone, notification and alarm fields
 * in both directions. Unknown children are skipped, and a missing child leaves its field untouched
 * on the new object.
 */
package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.RingtoneSet;

public class SoundSettingConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return RingtoneSet.class.isAssignableFrom(type);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		RingtoneSet settings = new RingtoneSet();

		while(reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			String value = reader.getValue();
			// smsringtone fills the notification field, so renaming either side means changing the
			// matching marshal call below as well.
			if ("callringtone".equals(nodeName)) {
				settings.ringtone = value;
			} else if ("smsringtone".equals(nodeName)) {
				settings.notification = value;
			} else if ("alarmringtone".equals(nodeName)) {
				settings.alarm = value;
			}

			reader.moveUp();
		}

		return settings;
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		RingtoneSet settings = (RingtoneSet)source;
		writer.startNode("soundsetting");
		this.writeValue("callringtone", settings.ringtone, writer);
		this.writeValue("smsringtone", settings.notification, writer);
		this.writeValue("alarmringtone", settings.alarm, writer);
		writer.endNode();
	}
}
