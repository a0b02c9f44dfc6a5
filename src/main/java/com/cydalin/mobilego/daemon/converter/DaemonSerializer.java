package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.DaemonInfo;

/**
 * Write-only converter. Reading always returns null.
 */
public class DaemonSerializer extends BaseConverter {
    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        return null;
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        // A null info throws before any node is opened.
        DaemonInfo info = (DaemonInfo) source;
        writer.startNode("daemon");
        writeValue("versionname", info.versionName, writer);
        writeValue("versioncode", info.versionCode, writer);
        writer.endNode();
    }

    @Override
    public boolean canConvert(Class type) {
        return DaemonInfo.class.isAssignableFrom(type);
    }
}
