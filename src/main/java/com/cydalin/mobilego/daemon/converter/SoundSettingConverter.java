package com.cydalin.mobilego.daemon.converter;

import com.a.a.c.b_2;
import com.cydalin.mobilego.daemon.target.RingtoneSettings;

public class SoundSettingConverter extends AbstractInfoConverter {
	@Override
	public boolean a(Class type) {
		return RingtoneSettings.class.isAssignableFrom(type);
	}

	@Override
	public Object a(b_2 reader, com.a.a.a.i context) {
		RingtoneSettings settings = new RingtoneSettings();

		// Reads each child node in turn. Names it does not know are skipped, and if a name
		// repeats, the last value wins.
		while(reader.a()) {
			reader.b();
			String nodeName = reader.d();
			String value = reader.e();
			if ("callringtone".equals(nodeName)) {
				settings.callRingtone = value;
			} else if ("smsringtone".equals(nodeName)) {
				settings.smsRingtone = value;
			} else if ("alarmringtone".equals(nodeName)) {
				settings.alarmRingtone = value;
			}

			// Every child that was stepped into has to be stepped back out of, even when it was
			// ignored.
			reader.c();
		}

		return settings;
	}

	@Override
	public void a(Object source, com.a.a.c.c writer, com.a.a.a.h context) {
		RingtoneSettings settings = (RingtoneSettings)source;
		// The three names written here match the three the reader accepts, so a written setting
		// reads back the same.
		writer.a("soundsetting");
		this.writeField("callringtone", settings.callRingtone, writer);
		this.writeField("smsringtone", settings.smsRingtone, writer);
		this.writeField("alarmringtone", settings.alarmRingtone, writer);
		writer.a();
	}
}
