package com.cydalin.mobilego.daemon.converter;

import com.a.a.c.b_2;
import com.cydalin.mobilego.daemon.target.BaseEntity;
import com.cydalin.mobilego.daemon.target.CallLogRecord;
import com.cydalin.mobilego.daemon.target.IdNamePair;

public abstract class AbstractInfoConverter implements com.a.a.a.b {
	protected static IdNamePair readIdName(b_2 reader) {
		IdNamePair pair = new IdNamePair();
		// The id comes from the attribute and the name from the node's text, in the form <album
		// id="1">Name</album>.
		pair.id = reader.a("id");
		pair.name = reader.e();
		return pair;
	}

	protected static void readId(b_2 reader, CallLogRecord record) {
		record.setId(reader.a("id"));
	}

	protected static void readIdState(b_2 reader, BaseEntity entity) {
		entity.setId(reader.a("id"));
		entity.setState(reader.a("state"));
	}

	protected static void writeOldId(CallLogRecord record, com.a.a.c.c writer) {
		String oldId = record.getOldId();
		if (oldId != null) {
			writer.a("oldid", oldId);
		}

		// Unlike writeIdState, a null id is left out here instead of being written.
		if (record.getId() != null) {
			writer.a("id", record.getId());
		}

	}

	protected static void writeIdState(BaseEntity entity, com.a.a.c.c writer) {
		String oldId = entity.getOldId();
		if (oldId != null) {
			writer.a("oldid", oldId);
		}

		writer.a("id", entity.getId());
	}

	// Writes <nodeName id="id">name</nodeName> when both values are present
	protected static void writeIdPair(String id, String name, String nodeName, com.a.a.c.c writer) {
		if (id != null && name != null) {
			writer.a(nodeName);
			writer.a("id", id);
			writer.b(name);
			writer.a();
		}
	}

	// Blank strings and nulls are skipped
	protected void writeField(String nodeName, Object value, com.a.a.c.c writer) {
		if (value != null) {
			if (value instanceof String) {
				String text = (String)value;
				// A value made only of whitespace counts as blank and is skipped. Values that are
				// not strings are always written through String.valueOf.
				if (text.trim().length() > 0) {
					writer.a(nodeName);
					writer.b(text);
					writer.a();
				}
			} else {
				writer.a(nodeName);
				writer.b(String.valueOf(value));
				writer.a();
			}
		}

	}
}
