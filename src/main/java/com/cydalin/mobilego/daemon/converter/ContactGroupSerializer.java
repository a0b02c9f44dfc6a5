package com.cydalin.mobilego.daemon.converter;

import com.a.a.a.h;
import com.a.a.a.i;
import com.a.a.c.b_2;
import com.a.a.c.c;
import com.cydalin.mobilego.daemon.target.ContactGroup;

/**
 * Converts a ContactGroup with flat child fields only.
 */
public class ContactGroupSerializer extends AbstractInfoConverter {
    @Override
    public Object a(b_2 reader, i context) {
        ContactGroup contactGroup = new ContactGroup();
        // A later "id" child overrides the id read here.
        readIdState(reader, contactGroup);
        while (reader.a()) {
            reader.b();
            String nodeName = reader.d();
            // Every child is read as text, so nested children are not supported.
            String nodeValue = reader.e();
            if ("id".equals(nodeName)) {
                contactGroup.setId(nodeValue);
            } else if ("name".equals(nodeName)) {
                contactGroup.name = nodeValue;
            } else if ("note".equals(nodeName)) {
                contactGroup.note = nodeValue;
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
            reader.c();
        }
        return contactGroup;
    }

    /**
     * The finally block always closes the "contactgroup" node, even when a field write throws.
     * Errors in the body are swallowed, so the output can be partial but the node is still closed.
     */
    @Override
    public void a(Object deviceInfo, c writer, h context) {
        ContactGroup contactGroup = (ContactGroup) deviceInfo;
        writer.a("contactgroup");
        try {
            writeIdState(contactGroup, writer);
            writeField("name", contactGroup.name, writer);
            writeField("note", contactGroup.note, writer);
            writeField("systemid", contactGroup.systemId, writer);
            writeField("accountname", contactGroup.accountName, writer);
            writeField("accounttype", contactGroup.accountType, writer);
            writeField("sourceid", contactGroup.sourceId, writer);
            writeField("version", contactGroup.version, writer);
            writeField("dirty", contactGroup.dirty, writer);
        } catch (Exception e) {
        } finally {
            writer.a();
        }
    }

    @Override
    public boolean a(Class type) {
        return ContactGroup.class.isAssignableFrom(type);
    }
}
