package com.cydalin.mobilego.daemon.converter;

import com.a.a.c.b_2;
import com.cydalin.mobilego.daemon.target.CallRecord;

public class PhoneNumberConverter extends AbstractInfoConverter {
	@Override
	public boolean a(Class type) {
		return CallRecord.class.isAssignableFrom(type);
	}

	@Override
	public Object a(b_2 reader, com.a.a.a.i context) {
		CallRecord record = new CallRecord();

		while(reader.a()) {
			reader.b();
			String nodeName = reader.d();
			String value = reader.e();
			if ("number".equals(nodeName)) {
				record.number = value;
			}

			reader.c();
		}

		return record;
	}

	@Override
	public void a(Object source, com.a.a.c.c writer, com.a.a.a.h context) {
	}
}
