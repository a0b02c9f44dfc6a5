/*
 * Helpers shared by the XStream converters: they move sync ids, previous ids and change state
 * between model objects and XML attributes, and write plain child elements. Subclasses call the
 * read helpers while the reader sits on the element that carries the attributes. They call the
 * attribute writers right after startNode of the element being annotated.
 */
package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.ChangeBase;
import com.cydalin.mobilego.daemon.target.IdentifiedText;
import com.cydalin.mobilego.daemon.target.SyncableItem;

public abstract class BaseConverter implements Converter {
	
	protected static IdentifiedText readIdentifiedText(HierarchicalStreamReader reader) {
		IdentifiedText value = new IdentifiedText();
		value.id = reader.getAttribute("id");
		value.text = reader.getValue();
		return value;
	}

	protected static void readId(HierarchicalStreamReader reader, SyncableItem value) {
		value.setId(reader.getAttribute("id"));
	}

	/**
	 * ChangeBase keeps its id as its value, so the "id" attribute goes to setValue and "state" to
	 * setOperation. A missing attribute yields null for either.
	 */
	protected static void readIdAndState(HierarchicalStreamReader reader, ChangeBase value) {
		value.setValue(reader.getAttribute("id"));
		value.setOperation(reader.getAttribute("state"));
	}

	/**
	 * Each attribute is written only when set, so an item with neither id produces a bare element.
	 */
	protected static void writeIds(SyncableItem value, HierarchicalStreamWriter writer) {
		String oldId = value.getOldId();
		if (oldId != null)
			writer.addAttribute("oldid", oldId);
		if (value.getId() != null)
			writer.addAttribute("id", value.getId());
	}

	protected static void writeIdWithOldId(ChangeBase value, HierarchicalStreamWriter writer) {
		String oldId = value.getOldValue();
		if (oldId != null)
			writer.addAttribute("oldid", oldId);
		writer.addAttribute("id", value.getValue());
	}

	protected static void writeIdElement(String id, String name,
			String elementName, HierarchicalStreamWriter writer) {
		// Nothing is written unless both id and name are present, so a half-filled pair leaves no
		// trace in the output.
		if (id != null && name != null) {
			writer.startNode(elementName);
			writer.addAttribute("id", id);
			writer.setValue(name);
			writer.endNode();
		}
	}

	// Writes a child element; null values and blank strings are skipped.
	protected void writeValue(String key, Object value, HierarchicalStreamWriter writer) {
		if (value == null)
			return;
		if (value instanceof String) {
			String s = (String) value;
			// Whitespace-only strings are dropped as well as empty ones. Non-strings go through
			// String.valueOf, so a Boolean true becomes the text "true".
			if (s.trim().length() <= 0)
				return;
			writer.startNode(key);
			writer.setValue(s);
		} else {
			writer.startNode(key);
			writer.setValue(String.valueOf(value));
		}
		writer.endNode();
	}

}
