package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.DataMemberChange;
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
                writeIds(item, writer);
                // The type is written as an attribute only when non-null, through String.valueOf.
                // The reader passes the raw string to setType.
                if (item.kind != null) {
                    writer.addAttribute("type", String.valueOf(item.kind));
                }
                if (item.code != null) {
                    writer.addAttribute("error", item.code);
                }
                if (item.label != null) {
                    writer.setValue(item.label);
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
                item.setKind(reader.getAttribute("type"));
                item.code = reader.getAttribute("error");
                item.label = reader.getValue();
                items.add(item);
            }
            reader.moveUp();
        }
        return items.size() == 0 ? null : items;
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        DataMemberChange entity = new DataMemberChange();
        readIdAndState(reader, entity);
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String nodeName = reader.getNodeName();
            if ("type".equals(nodeName)) {
                entity.setKind(reader.getValue());
            } else if ("source".equals(nodeName)) {
                entity.source = reader.getValue();
            } else if ("error".equals(nodeName)) {
                entity.code = reader.getValue();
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
        DataMemberChange entity = (DataMemberChange) object;
        writer.startNode("datamember");
        writeIdWithOldId(entity, writer);
        // The type is written only when present, so a null type leaves no "type" node.
        if (entity.kind != null) {
            writeValue("type", String.valueOf(entity.kind), writer);
        }
        writeValue("source", entity.source, writer);
        writeValue("error", entity.code, writer);
        writeValue("pid", entity.pid, writer);
        writeValue("ptext", entity.pText, writer);
        // The list tag "items" must match the reader's "items" branch.
        writeDataMemberItems(entity.items, "items", writer);
        writer.endNode();
    }

    @Override
    public boolean canConvert(Class type) {
        return DataMemberChange.class.isAssignableFrom(type);
    }
}
