/*
 * Static and instance helpers that subclasses use to move ids and simple text fields between
 * objects and XStream readers and writers. Readers take ids from the current element's id
 * attribute, plus state for entities. Writers add oldid and id attributes before any child
 * element, then append optional children that are dropped when empty.
 */
package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.BaseEntity;
import com.cydalin.mobilego.daemon.target.CallLogRecord;
import com.cydalin.mobilego.daemon.target.IdNamePair;

public abstract class AbstractInfoConverter implements Converter {
	/**
	 * The id comes from the element's id attribute and the name from its text, so <album
	 * id="7">Hits</album> gives id "7" and name "Hits".
	 */
	protected static IdNamePair readIdName(HierarchicalStreamReader reader) {
		IdNamePair pair = new IdNamePair();
		pair.id = reader.getAttribute("id");
		pair.name = reader.getValue();
		return pair;
	}

	protected static void readId(HierarchicalStreamReader reader, CallLogRecord record) {
		record.setId(reader.getAttribute("id"));
	}

	protected static void readIdState(HierarchicalStreamReader reader, BaseEntity entity) {
		entity.setId(reader.getAttribute("id"));
		entity.setState(reader.getAttribute("state"));
	}

	/**
	 * Attributes are written as oldid first, then id, and either is left out when null. This must
	 * run straight after startNode, before any child element or value is written.
	 */
	protected static void writeOldId(CallLogRecord record, HierarchicalStreamWriter writer) {
		String oldId = record.getOldId();
		if (oldId != null) {
			writer.addAttribute("oldid", oldId);
		}

		if (record.getId() != null) {
			writer.addAttribute("id", record.getId());
		}

	}

	/**
	 * Unlike writeOldId, this writes id without a null check, and it does not write the state
	 * attribute that readIdState reads.
	 */
	protected static void writeIdState(BaseEntity entity, HierarchicalStreamWriter writer) {
		String oldId = entity.getOldId();
		if (oldId != null) {
			writer.addAttribute("oldid", oldId);
		}

		writer.addAttribute("id", entity.getId());
	}

	// Writes <nodeName id="id">name</nodeName> when both values are present
	protected static void writeIdPair(String id, String name, String nodeName, HierarchicalStreamWriter writer) {
		if (id != null && name != null) {
			writer.startNode(nodeName);
			writer.addAttribute("id", id);
			writer.setValue(name);
			writer.endNode();
		}
	}

	// Blank strings and nulls are skipped
	protected void writeField(String nodeName, Object value, HierarchicalStreamWriter writer) {
		// Non-string values go through String.valueOf, so an Integer 0 becomes "0" and is kept,
		// while a string such as "  " fails the trim test and is dropped.
		if (value != null) {
			if (value instanceof String) {
				String text = (String)value;
				if (text.trim().length() > 0) {
					writer.startNode(nodeName);
					writer.setValue(text);
					writer.endNode();
				}
			} else {
				writer.startNode(nodeName);
				writer.setValue(String.valueOf(value));
				writer.endNode();
			}
		}

	}
}
