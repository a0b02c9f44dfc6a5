package com.cydalin.mobilego.daemon.converter;

import com.a.a.c.b_2;
import com.cydalin.mobilego.daemon.target.CallLogRecord;
import com.cydalin.mobilego.daemon.target.android.calllog.CallLogEntry;

public class CallLogConverter extends AbstractInfoConverter {
	@Override
	public boolean a(Class type) {
		return CallLogEntry.class.isAssignableFrom(type);
	}

	@Override
	public Object a(b_2 reader, com.a.a.a.i context) {
		// Builds a CallLogEntry, which is also the type this converter claims.
		CallLogRecord record = new CallLogEntry();
		readId(reader, record);

		while(reader.a()) {
			reader.b();
			String nodeName = reader.d();
			String value = reader.e();
			// These are separate if statements, not an else-if chain. Each node matches at most
			// one of them, and a child "id" replaces the attribute id.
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

			reader.c();
		}

		return record;
	}

	@Override
	public void a(Object source, com.a.a.c.c writer, com.a.a.a.h context) {
		CallLogEntry entry = (CallLogEntry)source;
		writer.a("calllog");
		this.writeOldId(entry, writer);
		this.writeField("name", entry.getName(), writer);
		// contactid is written but not read back.
		this.writeField("contactid", entry.getContactId(), writer);
		this.writeField("number", entry.getNumber(), writer);
		this.writeField("time", entry.getTime(), writer);
		this.writeField("duration", entry.getDuration(), writer);
		this.writeField("type", entry.getType(), writer);
		writer.a();
	}
}
