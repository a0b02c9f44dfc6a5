package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.ContactGroupChange;

/**
 * Converts a contact group (ContactGroupChange) with flat child fields only.
 */
public class ContactGroupSerializer extends BaseConverter {
    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        ContactGroupChange contactGroup = new ContactGroupChange();
        // A later "id" child overrides the id read here.
        readIdAndState(reader, contactGroup);
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String nodeName = reader.getNodeName();
            // Every child is read as text, so nested children are not supported.
            String nodeValue = reader.getValue();
            if ("id".equals(nodeName)) {
                contactGroup.setValue(nodeValue);
            } else if ("name".equals(nodeName)) {
                contactGroup.title = nodeValue;
            } else if ("note".equals(nodeName)) {
                contactGroup.notes = nodeValue;
            } else if ("systemid".equals(nodeName)) {
                contactGroup.systemId = nodeValue;
            } else if ("accountname".equals(nodeName)) {
                contactGroup.accountName = nodeValue;
            } else if ("accounttype".equals(nodeName)) {
                contactGroup.accountType = nodeValue;
            } else if ("sourceid".equals(nodeName)) {
                contactGroup.sourceId = nodeValue;
            } else if ("version".equals(nodeName)) {
                contactGroup.version = nodeValue;
            } else if ("dirty".equals(nodeName)) {
                contactGroup.dirty = nodeValue;
            }
            reader.moveUp();
        }
        return contactGroup;
    }

    /**
     * The finally block always closes the "contactgroup" node, even when a field write throws.
     * Errors in the body are swallowed, so the output can be partial but the node is still closed.
     */
    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        ContactGroupChange contactGroup = (ContactGroupChange) source;
        writer.startNode("contactgroup");
        try {
            writeIdWithOldId(contactGroup, writer);
            writeValue("name", contactGroup.title, writer);
            writeValue("note", contactGroup.notes, writer);
            writeValue("systemid", contactGroup.systemId, writer);
            writeValue("accountname", contactGroup.accountName, writer);
            writeValue("accounttype", contactGroup.accountType, writer);
            writeValue("sourceid", contactGroup.sourceId, writer);
            writeValue("version", contactGroup.version, writer);
            writeValue("dirty", contactGroup.dirty, writer);
        } catch (Exception e) {
        } finally {
            writer.endNode();
        }
    }

    @Override
    public boolean canConvert(Class type) {
        return ContactGroupChange.class.isAssignableFrom(type);
    }
}
