package com.cydalin.mobilego.daemon.converter;

import com.a.a.a.h;
import com.a.a.a.i;
import com.a.a.c.b_2;
import com.a.a.c.c;
import com.cydalin.mobilego.daemon.target.DaemonRoot;

/**
 * Write-only converter for the root flag. Reading always returns null.
 */
public class DaemonRootSerializer extends AbstractInfoConverter {
    @Override
    public Object a(b_2 reader, i context) {
        return null;
    }

    @Override
    public void a(Object deviceInfo, c writer, h context) {
        DaemonRoot daemonRoot = (DaemonRoot) deviceInfo;
        writer.a("daemonroot");
        // String.valueOf writes the flag as "true" or "false".
        writeField("isroot", String.valueOf(daemonRoot.isRoot), writer);
        writer.a();
    }

    @Override
    public boolean a(Class type) {
        return DaemonRoot.class.isAssignableFrom(type);
    }
}
