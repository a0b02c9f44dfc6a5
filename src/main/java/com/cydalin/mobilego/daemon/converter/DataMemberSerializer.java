package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.DataMember;
import com.cydalin.mobilego.daemon.target.DataMemberItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Converts a DataMember. Items keep type and error as attributes and the value as text.
 */
public class DataMemberSerializer extends BaseConverter {
    private void writeDataMemberItems(ArrayList items, String nodeName, HierarchicalStreamWriter writer) {
        if (items != null && items.size() != 0) {
            writer.startNode(nodeName);
            Iterator it = items.iterator();
            while (it.hasNext()) {
                DataMemberItem item = (DataMemberItem) it.next();
                writer.startNode("item");
                writeOldId(item, writer);
                // The type is written as an attribute only when non-null, through String.valueOf.
                // The reader passes the raw string to setType.
                if (item.type != null) {
                    writer.addAttribute("type", String.valueOf(item.type));
                }
                if (item.error != null) {
                    writer.addAttribute("error", item.error);
                }
                if (item.value != null) {
                    writer.setValue(item.value);
                }
                writer.endNode();
            }
            writer.endNode();
        }
    }

    /**
     * Returns null for no items. Children that are not "item" are skipped, but still closed.
     */
    private ArrayList readDataMemberItems(HierarchicalStreamReader reader) {
        ArrayList items = new ArrayList();
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            if ("item".equals(reader.getNodeName())) {
                DataMemberItem item = new DataMemberItem();
                readId(reader, item);
                item.setType(reader.getAttribute("type"));
                item.error = reader.getAttribute("error");
                item.value = reader.getValue();
                items.add(item);
            }
            reader.moveUp();
        }
        return items.size() == 0 ? null : items;
    }

    /**
     * The "error" field is written but not read back here, so it is lost on a round trip.
     */
    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        DataMember entity = new DataMember();
        readIdState(reader, entity);
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String nodeName = reader.getNodeName();
            if ("type".equals(nodeName)) {
                entity.setType(reader.getValue());
            } else if ("source".equals(nodeName)) {
                entity.source = reader.getValue();
            } else if ("pid".equals(nodeName)) {
                entity.pid = reader.getValue();
            } else if ("ptext".equals(nodeName)) {
                entity.pText = reader.getValue();
            } else if ("items".equals(nodeName)) {
                entity.items = readDataMemberItems(reader);
            }
            reader.moveUp();
        }
        return entity;
    }

    @Override
    public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
        DataMember entity = (DataMember) object;
        writer.startNode("datamember");
        writeIdState(entity, writer);
        // The type is written only when present, so a null type leaves no "type" node.
        if (entity.type != null) {
            writeValue("type", String.valueOf(entity.type), writer);
        }
        writeValue("source", entity.source, writer);
        writeValue("error", entity.error, writer);
        writeValue("pid", entity.pid, writer);
        writeValue("ptext", entity.pText, writer);
        // The list tag "items" must match the reader's "items" branch.
        writeDataMemberItems(entity.items, "items", writer);
        writer.endNode();
    }

    @Override
    public boolean canConvert(Class type) {
        return DataMember.class.isAssignableFrom(type);
    }
}
