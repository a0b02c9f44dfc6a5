package com.cydalin.mobilego.daemon.converter;

import com.a.a.a.h;
import com.a.a.a.i;
import com.a.a.c.b_2;
import com.a.a.c.c;
import com.cydalin.mobilego.daemon.target.DataMember;
import com.cydalin.mobilego.daemon.target.DataMemberItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Converts a DataMember. Items keep type and error as attributes and the value as text.
 */
public class DataMemberSerializer extends AbstractInfoConverter {
    private void writeDataMemberItems(ArrayList items, String nodeName, c writer) {
        if (items != null && items.size() != 0) {
            writer.a(nodeName);
            Iterator it = items.iterator();
            while (it.hasNext()) {
                DataMemberItem item = (DataMemberItem) it.next();
                writer.a("item");
                writeOldId(item, writer);
                // The type is written as an attribute only when non-null, through String.valueOf.
                // The reader passes the raw string to setType.
                if (item.type != null) {
                    writer.a("type", String.valueOf(item.type));
                }
                if (item.error != null) {
                    writer.a("error", item.error);
                }
                if (item.value != null) {
                    writer.b(item.value);
                }
                writer.a();
            }
            writer.a();
        }
    }

    /**
     * Returns null for no items. Children that are not "item" are skipped, but still closed.
     */
    private ArrayList readDataMemberItems(b_2 reader) {
        ArrayList items = new ArrayList();
        while (reader.a()) {
            reader.b();
            if ("item".equals(reader.d())) {
                DataMemberItem item = new DataMemberItem();
                readId(reader, item);
                item.setType(reader.a("type"));
                item.error = reader.a("error");
                item.value = reader.e();
                items.add(item);
            }
            reader.c();
        }
        return items.size() == 0 ? null : items;
    }

    /**
     * The "error" field is written but not read back here, so it is lost on a round trip.
     */
    @Override
    public Object a(b_2 reader, i context) {
        DataMember entity = new DataMember();
        readIdState(reader, entity);
        while (reader.a()) {
            reader.b();
            String nodeName = reader.d();
            if ("type".equals(nodeName)) {
                entity.setType(reader.e());
            } else if ("source".equals(nodeName)) {
                entity.source = reader.e();
            } else if ("pid".equals(nodeName)) {
                entity.pid = reader.e();
            } else if ("ptext".equals(nodeName)) {
                entity.pText = reader.e();
            } else if ("items".equals(nodeName)) {
                entity.items = readDataMemberItems(reader);
            }
            reader.c();
        }
        return entity;
    }

    @Override
    public void a(Object object, c writer, h context) {
        DataMember entity = (DataMember) object;
        writer.a("datamember");
        writeIdState(entity, writer);
        // The type is written only when present, so a null type leaves no "type" node.
        if (entity.type != null) {
            writeField("type", String.valueOf(entity.type), writer);
        }
        writeField("source", entity.source, writer);
        writeField("error", entity.error, writer);
        writeField("pid", entity.pid, writer);
        writeField("ptext", entity.pText, writer);
        // The list tag "items" must match the reader's "items" branch.
        writeDataMemberItems(entity.items, "items", writer);
        writer.a();
    }

    @Override
    public boolean a(Class type) {
        return DataMember.class.isAssignableFrom(type);
    }
}
