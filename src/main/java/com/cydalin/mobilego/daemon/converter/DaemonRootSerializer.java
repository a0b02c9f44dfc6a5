package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.DaemonRoot;

/**
 * Write-only converter for the root flag. Reading always returns null.
 */
public class DaemonRootSerializer extends BaseConverter {
    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        return null;
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        DaemonRoot daemonRoot = (DaemonRoot) source;
        writer.startNode("daemonroot");
        // String.valueOf writes the flag as "true" or "false".
        writeValue("isroot", String.valueOf(daemonRoot.isRoot), writer);
        writer.endNode();
    }

    @Override
    public boolean canConvert(Class type) {
        return DaemonRoot.class.isAssignableFrom(type);
    }
}
