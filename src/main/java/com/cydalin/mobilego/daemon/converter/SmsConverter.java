package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.MessagePart;
import com.cydalin.mobilego.daemon.target.MmsHeader;
import com.cydalin.mobilego.daemon.target.MessageRecord;
import com.cydalin.mobilego.daemon.target.ThreadRecord;

import java.util.ArrayList;

/**
 * The sms and thread records: a message (an MMS adds its header and parts) and a conversation
 * thread. Each field is written and read under the same element name.
 */
public class SmsConverter extends BaseConverter {

	private void writeHeader(MmsHeader header, HierarchicalStreamWriter writer) {
		if (header == null)
			return;
		writer.startNode("header");
		writeValue("expiry", header.expiry, writer);
		writeValue("contenttype", header.contentType, writer);
		writeValue("messageclass", header.messageClass, writer);
		writeValue("messagetype", header.messageType, writer);
		writeValue("version", header.mmsVersion, writer);
		writeValue("messagesize", header.messageSize, writer);
		writeValue("priority", header.priority, writer);
		writeValue("readreport", header.readReport, writer);
		writeValue("deliveryreport", header.deliveryReport, writer);
		writeValue("seen", header.seen, writer);
		writeValue("subject", header.subject, writer);
		writeValue("subjectcharset", header.subjectCharset, writer);
		writer.endNode();
	}

	private MmsHeader readHeader(HierarchicalStreamReader reader) {
		MmsHeader header = new MmsHeader();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String key = reader.getNodeName();
			String text = reader.getValue();
			if ("expiry".equals(key)) {
				header.expiry = text;
			} else if ("contenttype".equals(key)) {
				header.contentType = text;
			} else if ("messageclass".equals(key)) {
				header.messageClass = text;
			} else if ("messagetype".equals(key)) {
				header.messageType = text;
			} else if ("version".equals(key)) {
				header.mmsVersion = text;
			} else if ("messagesize".equals(key)) {
				header.messageSize = text;
			} else if ("priority".equals(key)) {
				header.priority = text;
			} else if ("readreport".equals(key)) {
				header.readReport = text;
			} else if ("deliveryreport".equals(key)) {
				header.deliveryReport = text;
			} else if ("seen".equals(key)) {
				header.seen = text;
			} else if ("subject".equals(key)) {
				header.subject = text;
			} else if ("subjectcharset".equals(key)) {
				header.subjectCharset = text;
			}
			reader.moveUp();
		}
		return header;
	}

	private void writeParts(java.util.List items, HierarchicalStreamWriter writer) {
		if (items == null || items.size() == 0)
			return;
		writer.startNode("parts");
		for (Object item : items) {
			MessagePart part = (MessagePart) item;
			writer.startNode("part");
			if (part.id != null)
				writer.addAttribute("id", part.id);
			writeValue("contenttype", part.contentType, writer);
			writeValue("name", part.name, writer);
			writeValue("text", part.text, writer);
			writeValue("data", part.data, writer);
			writeValue("filename", part.fileName, writer);
			writeValue("contentid", part.contentId, writer);
			writeValue("contentlocation", part.contentLocation, writer);
			writeValue("charset", part.charset, writer);
			writer.endNode();
		}
		writer.endNode();
	}

	private ArrayList readParts(HierarchicalStreamReader reader) {
		ArrayList parts = new ArrayList();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			MessagePart part = new MessagePart();
			part.id = reader.getAttribute("id");
			while (reader.hasMoreChildren()) {
				reader.moveDown();
				String key = reader.getNodeName();
				String text = reader.getValue();
				if ("contenttype".equals(key)) {
					part.contentType = text;
				} else if ("name".equals(key)) {
					part.name = text;
				} else if ("text".equals(key)) {
					part.text = text;
				} else if ("data".equals(key)) {
					part.data = text;
				} else if ("filename".equals(key)) {
					part.fileName = text;
				} else if ("contentid".equals(key)) {
					part.contentId = text;
				} else if ("contentlocation".equals(key)) {
					part.contentLocation = text;
				} else if ("charset".equals(key)) {
					part.charset = text;
				}
				reader.moveUp();
			}
			parts.add(part);
			reader.moveUp();
		}
		return parts;
	}

	private void writeMessage(MessageRecord sms, HierarchicalStreamWriter writer) {
		writer.startNode("sms");
		writeIdWithOldId(sms, writer);
		writeValue("type", sms.type, writer);
		writeValue("threadid", sms.threadId, writer);
		writeValue("address", sms.address, writer);
		writeValue("person_id", sms.personId, writer);
		writeValue("date", sms.date, writer);
		writeValue("read", sms.read, writer);
		writeValue("body", sms.body, writer);
		writeValue("locked", sms.locked, writer);
		writeValue("subject", sms.subject, writer);
		writeHeader(sms.header, writer);
		writeParts(sms.parts, writer);
		writer.endNode();
	}

	private MessageRecord readMessage(HierarchicalStreamReader reader) {
		MessageRecord sms = new MessageRecord();
		readIdAndState(reader, sms);
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String key = reader.getNodeName();
			if ("type".equals(key)) {
				sms.type = reader.getValue();
			} else if ("threadid".equals(key)) {
				sms.threadId = reader.getValue();
			} else if ("address".equals(key)) {
				sms.address = reader.getValue();
			} else if ("person_id".equals(key)) {
				sms.personId = reader.getValue();
			} else if ("date".equals(key)) {
				sms.date = reader.getValue();
			} else if ("read".equals(key)) {
				sms.read = reader.getValue();
			} else if ("body".equals(key)) {
				sms.body = reader.getValue();
			} else if ("locked".equals(key)) {
				sms.locked = reader.getValue();
			} else if ("subject".equals(key)) {
				sms.subject = reader.getValue();
			} else if ("header".equals(key)) {
				sms.header = readHeader(reader);
			} else if ("parts".equals(key)) {
				sms.parts = readParts(reader);
			}
			reader.moveUp();
		}
		return sms;
	}

	private void writeThread(ThreadRecord thread, HierarchicalStreamWriter writer) {
		writer.startNode("thread");
		writeIdWithOldId(thread, writer);
		writeValue("address", thread.recipients, writer);
		writeValue("number", thread.messageCount, writer);
		writeValue("snippet", thread.snippet, writer);
		writeValue("time", thread.date, writer);
		writeValue("read", thread.read, writer);
		writeValue("unreadcount", thread.unreadCount, writer);
		writer.endNode();
	}

	private ThreadRecord readThread(HierarchicalStreamReader reader) {
		ThreadRecord thread = new ThreadRecord();
		readIdAndState(reader, thread);
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String key = reader.getNodeName();
			if ("dellock".equals(key)) {
				thread.lockFlag = reader.getValue();
			}
			reader.moveUp();
		}
		return thread;
	}

	@Override
	public boolean canConvert(Class type) {
		return MessageRecord.class.isAssignableFrom(type) || ThreadRecord.class.isAssignableFrom(type);
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
		if (value instanceof ThreadRecord) {
			writeThread((ThreadRecord) value, writer);
		} else if (value instanceof MessageRecord) {
			writeMessage((MessageRecord) value, writer);
		}
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		if ("thread".equals(reader.getNodeName())) {
			return readThread(reader);
		}
		return readMessage(reader);
	}
}
